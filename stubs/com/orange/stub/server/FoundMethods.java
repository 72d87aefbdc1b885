/*
 * Stand-in for the app's backend: the found tab. Expert and shop applications (state "0"
 * rejected with a reason in aContent, "1" under review, "2" approved; nobody reviews here, so the
 * seed holds users in each state), the expert list and categories, nearby shops and their goods,
 * and the wiki.
 */
package com.orange.stub.server;

import static com.orange.stub.server.StubServer.copy;
import static com.orange.stub.server.StubServer.empty;
import static com.orange.stub.server.StubServer.find;
import static com.orange.stub.server.StubServer.insert;
import static com.orange.stub.server.StubServer.json;
import static com.orange.stub.server.StubServer.now;
import static com.orange.stub.server.StubServer.number;
import static com.orange.stub.server.StubServer.page;
import static com.orange.stub.server.StubServer.split;
import static com.orange.stub.server.StubServer.str;
import static com.orange.stub.server.StubServer.table;
import static com.orange.stub.server.StubServer.where;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class FoundMethods {

    private FoundMethods() {
    }

    static void register(Map<String, StubServer.Method> m) {
        m.put("cas.getRoleCode", FoundMethods::getRoleCode);
        m.put("cas.getExperts", FoundMethods::getExperts);
        m.put("cas.applyExpert", FoundMethods::applyExpert);
        m.put("cas.applyShoper", FoundMethods::applyShoper);
        m.put("config.getCategory", p -> json(table("categories")));
        m.put("shop.getShopers", FoundMethods::getShopers);
        m.put("shop.getGoods", FoundMethods::getGoods);
        m.put("shop.addGoods", FoundMethods::addGoods);
        m.put("wiki.getWikiCat", p -> json(table("wikiCats")));
        m.put("wiki.getWikisByCatalogId", FoundMethods::getWikisByCatalogId);
    }

    static JsonObject expertOf(String userId) {
        return find("experts", "userId", userId);
    }

    static JsonObject shopOf(String userId) {
        return find("shops", "userId", userId);
    }

    static boolean approved(JsonObject application) {
        return application != null && "2".equals(str(application, "state"));
    }

    /** The app's ExpertEntity, with the user's avatar. */
    static JsonObject expert(JsonObject e) {
        JsonObject o = e.deepCopy();
        o.addProperty("avator", str(AccountMethods.user(str(e, "userId")), "avator"));
        return o;
    }

    /** Adds the user's applications to a MemberItem: expert and shoper, each absent when there is none. */
    static JsonObject withApplications(JsonObject m, String userId) {
        JsonObject e = expertOf(userId);
        JsonObject s = shopOf(userId);
        if (e != null) {
            m.add("expert", expert(e));
        }
        if (s != null) {
            m.add("shoper", s.deepCopy());
        }
        return m;
    }

    /** MemberItem {expert, shoper}: the user's applications. */
    static String getRoleCode(Map<String, String> p) {
        return json(withApplications(new JsonObject(), p.get("userId")));
    }

    /** Approved experts; those of `domains` when sent; the ones serving `province` first. */
    static String getExperts(Map<String, String> p) {
        List<String> domains = split(p.get("domains"));
        String province = p.getOrDefault("province", "");
        List<JsonObject> rows = where("experts", e -> approved(e)
                && (domains.isEmpty() || !Collections.disjoint(domains, split(str(e, "domains")))));
        rows.sort(StubServer.newestFirst("applyDate", "id"));
        rows.sort(Comparator.comparing(e -> province.isEmpty() || !str(e, "areas").contains(province.replaceAll("[省市]$", ""))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : page(rows, p)) {
            out.add(expert(e));
        }
        return json(out);
    }

    /**
     * type "0" first application, "1" again after a rejection, "3" an approved expert's edit, each
     * with the state to take; "2" asks for an urgent review. Answers the ExpertEntity, or null.
     * Areas are kept joined with ',' as the screens that show an expert read them.
     */
    static String applyExpert(Map<String, String> p) {
        String userId = p.get("userId");
        JsonObject user = AccountMethods.user(userId);
        JsonObject e = expertOf(userId);
        if ("2".equals(p.get("type"))) {
            return urgent(e);
        }
        if (user == null || empty(p.get("name"))) {
            return "null";
        }
        if (e == null) {
            e = new JsonObject();
            e.addProperty("userId", userId);
            insert("experts", "id", e);
        }
        copy(p, "name", e, "account");
        copy(p, "cate", e, "category");
        copy(p, "domain", e, "domains");
        e.addProperty("areas", p.getOrDefault("area", "").replace(';', ','));
        copy(p, "qq", e, "qq");
        copy(p, "address", e, "address");
        copy(p, "cmpy", e, "company");
        copy(p, "pro", e, "profile");
        copy(p, "desc", e, "descs");
        copy(p, "pics", e, "verifyImgs");
        applied(e, p.getOrDefault("state", "1"));
        return json(expert(e));
    }

    /**
     * types "0" / "1" / "3" as for experts, "2" urgent review. lat/lng are kept only when they are
     * numbers (the app may send the text "null"). Answers the ShoperEntity, or null.
     */
    static String applyShoper(Map<String, String> p) {
        String userId = p.get("userId");
        JsonObject s = shopOf(userId);
        if ("2".equals(p.get("types"))) {
            return urgent(s);
        }
        if (AccountMethods.user(userId) == null || empty(p.get("shopName"))) {
            return "null";
        }
        if (s == null) {
            s = new JsonObject();
            s.addProperty("userId", userId);
            insert("shops", "id", s);
        }
        copy(p, "shopName", s, "shopName");
        copy(p, "account", s, "account");
        copy(p, "tel", s, "telPhone");
        copy(p, "address", s, "address");
        copy(p, "location", s, "location");
        copy(p, "pics", s, "verifyImgs");
        copy(p, "faces", s, "faceImgs");
        StubServer.copyLocation(p, s);
        applied(s, p.getOrDefault("state", "1"));
        return json(s);
    }

    private static void applied(JsonObject application, String state) {
        application.addProperty("state", state);
        if ("1".equals(state)) {
            application.addProperty("aContent", "");
            application.addProperty("applyDate", now());
        }
    }

    /** An application under review is marked urgent. */
    private static String urgent(JsonObject application) {
        if (application == null || !"1".equals(str(application, "state"))) {
            return "null";
        }
        application.addProperty("urgent", "1");
        return json(application);
    }

    /** Approved shops, nearest first when lat/lng are sent. */
    static String getShopers(Map<String, String> p) {
        Double lat = number(p.getOrDefault("lat", ""));
        Double lng = number(p.getOrDefault("lng", ""));
        List<JsonObject> rows = where("shops", FoundMethods::approved);
        rows.sort(StubServer.newestFirst("applyDate", "id"));
        if (lat != null && lng != null) {
            rows.sort(Comparator.comparingDouble(s -> StubServer.distanceKm(s, lat, lng)));
        }
        return json(page(rows, p));
    }

    static String getGoods(Map<String, String> p) {
        String shopId = p.getOrDefault("shopId", "");
        List<JsonObject> rows = where("goods", g -> shopId.equals(str(g, "shopId")));
        rows.sort(StubServer.newestFirst("createTime", "id"));
        return json(page(rows, p));
    }

    /** Adds goods to shop shopId, or changes the shop's goods `id`. */
    static String addGoods(Map<String, String> p) {
        String shopId = p.get("shopId");
        if (find("shops", "id", shopId) == null || empty(p.get("name"))) {
            return "false";
        }
        JsonObject g = find("goods", "id", p.get("id"));
        if (g == null || !shopId.equals(str(g, "shopId"))) {
            g = new JsonObject();
            g.addProperty("shopId", shopId);
            g.addProperty("createTime", now());
            insert("goods", "id", g);
        }
        for (String key : new String[] {"name", "category", "effect", "useMethod", "descs", "pics"}) {
            copy(p, key, g, key);
        }
        return "true";
    }

    /** Entries of a wiki catalog and of the catalogs under it, newest first. */
    static String getWikisByCatalogId(Map<String, String> p) {
        List<String> ids = new ArrayList<>();
        collect(table("wikiCats"), p.getOrDefault("catalogId", ""), false, ids);
        List<JsonObject> rows = where("wikis", w -> ids.contains(str(w, "catalogId")));
        rows.sort(StubServer.newestFirst("publishTime", "id"));
        return json(page(rows, p));
    }

    private static void collect(Iterable<? extends JsonElement> cats, String id, boolean inside, List<String> ids) {
        for (JsonElement c : cats) {
            JsonObject cat = c.getAsJsonObject();
            boolean in = inside || id.equals(str(cat, "id"));
            if (in) {
                ids.add(str(cat, "id"));
            }
            if (cat.has("children")) {
                collect(cat.getAsJsonArray("children"), id, in, ids);
            }
        }
    }
}
