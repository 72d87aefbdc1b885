/*
 * Stand-in for the app's backend server, which is a host that can't be had here.
 *
 * One small HTTP server on the loopback address (the JDK's com.sun.net.httpserver, no framework).
 * The app reaches it through the ordinary proxy setting (http.proxyHost / http.proxyPort), so its
 * own URLs stay as they are: requests arrive with absolute URLs, and only the path counts, never
 * the host (the hosts in the code are placeholders).
 * - A POST to ".../<module>/<name>.do" carries URL-encoded form params, `method` among them. It is
 *   answered by the method registered under "<module>.<method>" (e.g. "qa.getQuestions" for
 *   /orange/qa/app.do, /api/qa/app.do and /qa/app.do alike) in one of the *Methods classes.
 * - A GET serves the pages and pictures the app loads: articles, wiki entries, notices, the
 *   protocol and about pages, uploaded files, each version's download, and one placeholder
 *   picture for the seed's images.
 * The state is in memory, seeded from seed.json beside this class; every method works on it.
 */
package com.orange.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class StubServer {

    /** One server method: the form params in, the response body out. */
    interface Method {
        String call(Map<String, String> p);
    }

    private record Reply(int status, String type, byte[] body) {
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final String TEXT = "text/plain; charset=UTF-8";
    private static final String HTML = "text/html; charset=UTF-8";
    private static final Map<String, Method> METHODS = new HashMap<>();
    /** The in-memory state: tables of rows by name (users, questions, answers ...). */
    private static final Map<String, List<JsonObject>> DB = new HashMap<>();
    /** Uploaded files by path. */
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static HttpServer server;
    /** Host of the request being answered, for the URLs of uploaded files. */
    private static String host = "";

    static {
        AccountMethods.register(METHODS);
        NewsMethods.register(METHODS);
        OptMethods.register(METHODS);
        QaMethods.register(METHODS);
        FoundMethods.register(METHODS);
        PushMethods.register(METHODS);
        METHODS.put("common.auploader", StubServer::auploader);
        loadSeed();
    }

    /** Starts the server once and points the proxy properties at it; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.createContext("/", StubServer::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** Drops everything the jobs wrote and starts again from the seed. */
    public static synchronized void reset() {
        loadSeed();
    }

    // ---- requests ----

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath().replaceAll("/{2,}", "/");
            Map<String, String> p = parseForm(uri.getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            synchronized (StubServer.class) {
                host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
                reply = path.endsWith(".do") ? callMethod(path, p) : getPage(path, p);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private static Reply callMethod(String path, Map<String, String> p) {
        String[] parts = path.split("/");
        String module = parts.length >= 2 ? parts[parts.length - 2] : "";
        Method m = METHODS.get(module + "." + p.get("method"));
        if (m == null) {
            return new Reply(404, TEXT, ("no method " + module + "." + p.get("method")).getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, TEXT, m.call(p).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return p;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    // ---- GET pages and pictures ----

    private static Reply getPage(String path, Map<String, String> p) {
        if (FILES.containsKey(path)) {
            return new Reply(200, "image/jpeg", FILES.get(path));
        }
        for (JsonObject v : table("versions")) {
            if (path.equals(URI.create(str(v, "url")).getPath())) {
                // the update's file: the version record itself stands in for the package
                return new Reply(200, "application/vnd.android.package-archive", v.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (path.matches("(?i).*\\.(png|jpe?g|gif)")) {
            return new Reply(200, "image/png", resource("placeholder.png"));
        }
        JsonObject row;
        switch (path) {
            case "/app/news/article/show":
                row = find("articles", "id", p.get("id"));
                if (row != null) {
                    String img = empty(str(row, "sltImg")) ? "" : "<img src=\"" + str(row, "sltImg") + "\"/>";
                    return html(str(row, "title"), "<p>" + str(row, "catalogName") + " " + str(row, "publishTime")
                            + "</p>" + img + str(row, "content"));
                }
                break;
            case "/orange/wiki/com/show":
                row = find("wikis", "id", p.get("id"));
                if (row != null) {
                    return html(str(row, "title"), "<p>" + str(row, "publishTime") + "</p>" + str(row, "content"));
                }
                break;
            case "/orange/notice/show":
                row = find("notices", "noticeId", p.get("id"));
                if (row != null) {
                    return html(str(row, "title"), "<p>" + str(row, "createTime") + "</p>" + str(row, "content"));
                }
                break;
            default:
                row = find("pages", "path", path);
                if (row != null) {
                    return html(str(row, "title"), str(row, "body"));
                }
        }
        return new Reply(404, TEXT, "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>";
        return new Reply(200, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    // ---- uploads (/orange/common/uploader.do, /app/common/uploader.do) ----

    /** pic = [{"name": local path, "content": Base64}] → ResultJson, msg = "[{realPath, uploadPath}]". */
    static String auploader(Map<String, String> p) {
        JsonArray pics;
        try {
            pics = JsonParser.parseString(p.getOrDefault("pic", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return result("1", "上传失败");
        }
        String type = p.getOrDefault("type", "").replaceAll("[^A-Za-z]", "");
        JsonArray uploaded = new JsonArray();
        for (JsonElement e : pics) {
            JsonObject pic = e.getAsJsonObject();
            String path = "/orange/upload/" + (type.isEmpty() ? "pic" : type) + "/" + (FILES.size() + 1) + ".jpg";
            FILES.put(path, Base64.getMimeDecoder().decode(str(pic, "content")));
            JsonObject row = new JsonObject();
            row.addProperty("realPath", str(pic, "name"));
            row.addProperty("uploadPath", "http://" + host + path);
            uploaded.add(row);
        }
        return result("0000", uploaded.toString());
    }

    // ---- state ----

    private static void loadSeed() {
        DB.clear();
        FILES.clear();
        JsonObject seed = JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            List<JsonObject> rows = table(table.getKey());
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                rows.add(row.getAsJsonObject());
            }
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new IllegalStateException("missing resource " + name);
            }
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The rows of one table (created empty when new). */
    static List<JsonObject> table(String name) {
        return DB.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(str(row, key))) {
                return row;
            }
        }
        return null;
    }

    static List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Adds a row with the next free numeric id in `idKey`. */
    static JsonObject insert(String table, String idKey, JsonObject row) {
        int max = 0;
        for (JsonObject r : table(table)) {
            max = Math.max(max, Integer.parseInt(str(r, idKey)));
        }
        row.addProperty(idKey, String.valueOf(max + 1));
        table(table).add(row);
        return row;
    }

    // ---- helpers ----

    /** A field as text, "" when absent or null. */
    static String str(JsonObject row, String key) {
        JsonElement e = row == null ? null : row.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Copies the param `param` into `key` when it was sent. */
    static void copy(Map<String, String> p, String param, JsonObject row, String key) {
        if (p.containsKey(param)) {
            row.addProperty(key, p.get(param));
        }
    }

    /** Copies lat and lng when both were sent as numbers (the app may send "" or "null"). */
    static void copyLocation(Map<String, String> p, JsonObject row) {
        if (number(p.getOrDefault("lat", "")) != null && number(p.getOrDefault("lng", "")) != null) {
            copy(p, "lat", row, "lat");
            copy(p, "lng", row, "lng");
        }
    }

    /** Splits a list the app joins with ';' or ',' (domains, labels, areas, pictures). */
    static List<String> split(String s) {
        List<String> parts = new ArrayList<>();
        if (s != null) {
            for (String part : s.split("[;,；，]")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    static Double number(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in km from lat/lng to a row's lat/lng; the largest double when the row has none. */
    static double distanceKm(JsonObject row, double lat, double lng) {
        Double rowLat = number(str(row, "lat"));
        Double rowLng = number(str(row, "lng"));
        if (rowLat == null || rowLng == null) {
            return Double.MAX_VALUE;
        }
        double dLat = Math.toRadians(rowLat - lat);
        double dLng = Math.toRadians(rowLng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(rowLat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Newest first by a "yyyy-MM-dd HH:mm:ss" field, then by the higher id. */
    static Comparator<JsonObject> newestFirst(String timeKey, String idKey) {
        Comparator<JsonObject> byTime = Comparator.comparing(r -> str(r, timeKey));
        return byTime.thenComparingInt(r -> Integer.parseInt(str(r, idKey))).reversed();
    }

    /** List paging: page N answers the cumulative first N×10 rows; no page, all rows. */
    static <T> List<T> page(List<T> rows, Map<String, String> p) {
        Double page = number(p.getOrDefault("page", ""));
        if (page == null) {
            return rows;
        }
        return rows.subList(0, Math.min(rows.size(), Math.max(1, page.intValue()) * 10));
    }

    static String json(Object o) {
        return GSON.toJson(o);
    }

    /** The app's ResultJson / LoginResult: {code, msg}, msg always a string. */
    static String result(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o.toString();
    }
}
