/*
 * Stand-in for the app's backend: what users do to things (/app/opt/app.do for news,
 * /orange/opt/app.do for Q&A). Comments on articles, and the per-user "opts", one table:
 * type "0" a vote on an answer (status "0" agree / "1" disagree), "1" a like of an article,
 * "2" a favourite question, "3" a favourite article.
 */
package com.orange.stub.server;

import static com.orange.stub.server.StubServer.empty;
import static com.orange.stub.server.StubServer.find;
import static com.orange.stub.server.StubServer.insert;
import static com.orange.stub.server.StubServer.json;
import static com.orange.stub.server.StubServer.now;
import static com.orange.stub.server.StubServer.page;
import static com.orange.stub.server.StubServer.str;
import static com.orange.stub.server.StubServer.table;
import static com.orange.stub.server.StubServer.where;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OptMethods {

    private OptMethods() {
    }

    static void register(Map<String, StubServer.Method> m) {
        m.put("opt.getComments", OptMethods::getComments);
        m.put("opt.publishComment", OptMethods::publishComment);
        m.put("opt.getFavs", OptMethods::getFavs);
        m.put("opt.checkFav", OptMethods::check);
        m.put("opt.checkAgree", OptMethods::check);
        m.put("opt.optObject", OptMethods::optObject);
    }

    /** The user's opt of this type on this thing, or null. */
    static JsonObject mine(String userId, String type, String typeId) {
        for (JsonObject o : table("opts")) {
            if (str(o, "userId").equals(userId) && str(o, "type").equals(type) && str(o, "typeId").equals(typeId)) {
                return o;
            }
        }
        return null;
    }

    /** checkFav, checkAgree: whether the user has an opt of this type on this thing. */
    private static String check(Map<String, String> p) {
        return String.valueOf(mine(p.get("userId"), p.get("type"), p.get("typeId")) != null);
    }

    /** How many opts of this type (and status, when not null) a thing has. */
    static int count(String type, String typeId, String status) {
        return where("opts", o -> type.equals(str(o, "type")) && typeId.equals(str(o, "typeId"))
                && (status == null || status.equals(str(o, "status")))).size();
    }

    private static JsonObject target(String type, String typeId) {
        switch (type) {
            case "0":
                return find("answers", "id", typeId);
            case "2":
                return find("questions", "id", typeId);
            case "1":
            case "3":
                return find("articles", "id", typeId);
            default:
                return null;
        }
    }

    /** A vote or a like counts once per user; a favourite is set (status "1") or removed ("0"). */
    static String optObject(Map<String, String> p) {
        String userId = p.get("userId");
        String type = p.getOrDefault("type", "");
        String typeId = p.get("typeId");
        if (AccountMethods.user(userId) == null || target(type, typeId) == null) {
            return "false";
        }
        JsonObject mine = mine(userId, type, typeId);
        if (type.equals("0") || type.equals("1")) {
            if (mine != null) {
                return "false";
            }
            add(userId, type, typeId, p.getOrDefault("status", "0"));
        } else if ("1".equals(p.get("status"))) {
            if (mine == null) {
                add(userId, type, typeId, "1");
            }
        } else {
            table("opts").remove(mine);
        }
        return "true";
    }

    private static void add(String userId, String type, String typeId, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        o.addProperty("type", type);
        o.addProperty("typeId", typeId);
        o.addProperty("status", status);
        table("opts").add(o);
    }

    /** type "2" → QuestionEntity rows, "3" → ArticleEntity rows, last favourited first. */
    static String getFavs(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        String type = p.getOrDefault("type", "");
        List<JsonObject> favs = where("opts", o -> userId.equals(str(o, "userId")) && type.equals(str(o, "type")));
        List<JsonObject> rows = new ArrayList<>();
        for (int i = favs.size() - 1; i >= 0; i--) {
            JsonObject thing = target(type, str(favs.get(i), "typeId"));
            if (thing != null && type.equals("2")) {
                rows.add(QaMethods.question(thing));
            } else if (thing != null && type.equals("3")) {
                rows.add(NewsMethods.article(thing));
            }
        }
        return json(page(rows, p));
    }

    // ---- comments (type "0" = article) ----

    static String getComments(Map<String, String> p) {
        String type = p.getOrDefault("type", "0");
        String typeId = p.getOrDefault("typeId", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : where("comments", c -> type.equals(str(c, "type")) && typeId.equals(str(c, "typeId")))) {
            JsonObject user = AccountMethods.user(str(c, "userId"));
            if (user == null) {
                continue;
            }
            JsonObject member = AccountMethods.member(user);
            JsonObject row = new JsonObject();
            row.addProperty("account", AccountMethods.displayName(user));
            row.addProperty("expertids", str(member, "expertIds"));
            row.addProperty("shoperids", str(member, "shoperIds"));
            row.addProperty("comment", str(c, "comment"));
            row.addProperty("createDate", str(c, "createDate"));
            row.addProperty("id", str(c, "id"));
            rows.add(row);
        }
        rows.sort(StubServer.newestFirst("createDate", "id"));
        return json(page(rows, p));
    }

    /** Stores the comment and answers the whole article, its comment count updated. */
    static String publishComment(Map<String, String> p) {
        JsonObject article = find("articles", "id", p.get("typeId"));
        if (AccountMethods.user(p.get("userId")) == null || article == null || empty(p.get("comment"))) {
            return "";
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", p.get("userId"));
        c.addProperty("type", p.getOrDefault("type", "0"));
        c.addProperty("typeId", p.get("typeId"));
        c.addProperty("comment", p.get("comment").trim());
        c.addProperty("createDate", now());
        insert("comments", "id", c);
        return json(NewsMethods.article(article));
    }
}
