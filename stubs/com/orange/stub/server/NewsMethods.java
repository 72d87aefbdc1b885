/*
 * Stand-in for the app's backend: news (/orange/news/app.do). Catalogs, articles by catalog or by
 * the user's followed domains, and the home banners. An article's comment count and like count
 * are counted from what users wrote (see OptMethods).
 */
package com.orange.stub.server;

import static com.orange.stub.server.StubServer.empty;
import static com.orange.stub.server.StubServer.json;
import static com.orange.stub.server.StubServer.page;
import static com.orange.stub.server.StubServer.split;
import static com.orange.stub.server.StubServer.str;
import static com.orange.stub.server.StubServer.table;
import static com.orange.stub.server.StubServer.where;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class NewsMethods {

    private NewsMethods() {
    }

    static void register(Map<String, StubServer.Method> m) {
        m.put("news.getCatalogs", p -> json(table("catalogs")));
        m.put("news.getNewsByCatalogId", NewsMethods::getNewsByCatalogId);
        m.put("news.getHomeBanner", NewsMethods::getHomeBanner);
    }

    /** The app's ArticleEntity: cnum = comments, znum = seed likes + users' likes (numeric strings). */
    static JsonObject article(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("content");
        String id = str(a, "id");
        o.addProperty("cnum", String.valueOf(where("comments", c -> "0".equals(str(c, "type")) && id.equals(str(c, "typeId"))).size()));
        Double seedLikes = StubServer.number(str(a, "znum"));
        o.addProperty("znum", String.valueOf((seedLikes == null ? 0 : seedLikes.intValue()) + OptMethods.count("1", id, null)));
        return o;
    }

    private static List<JsonObject> articles(List<JsonObject> rows) {
        rows.sort(StubServer.newestFirst("publishTime", "id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : rows) {
            out.add(article(a));
        }
        return out;
    }

    /** By catalogId; or, with types "1", the articles of the followed domains in `label` ("a;b"). */
    static String getNewsByCatalogId(Map<String, String> p) {
        String catalogId = p.get("catalogId");
        List<String> labels = split(p.get("label"));
        boolean recommend = "1".equals(p.get("recommend"));
        List<JsonObject> rows = where("articles", a ->
                (empty(catalogId) || catalogId.equals(str(a, "catalogId")))
                && (!"1".equals(p.get("types")) || labels.contains(str(a, "domain")))
                && (!recommend || "1".equals(str(a, "recommend"))));
        return json(page(articles(rows), p));
    }

    /** Articles in banner position that have a picture. */
    static String getHomeBanner(Map<String, String> p) {
        return json(articles(where("articles", a -> "1".equals(str(a, "position")) && !empty(str(a, "sltImg")))));
    }
}
