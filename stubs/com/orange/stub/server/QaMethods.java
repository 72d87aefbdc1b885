/*
 * Stand-in for the app's backend: questions and answers (/orange/qa/app.do, also reached as
 * /api/qa/app.do and /qa/app.do). Lists of questions with the filters the screens send, asking,
 * answers with their threads (replies of the asker, follow-ups of the answerer), my answers.
 * Votes on answers are kept by OptMethods.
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
import static com.orange.stub.server.StubServer.result;
import static com.orange.stub.server.StubServer.split;
import static com.orange.stub.server.StubServer.str;
import static com.orange.stub.server.StubServer.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class QaMethods {

    /** "Near me" means within this many km. */
    private static final double NEARBY_KM = 50;

    private QaMethods() {
    }

    static void register(Map<String, StubServer.Method> m) {
        m.put("qa.getQuestions", QaMethods::getQuestions);
        m.put("qa.askQuestion", QaMethods::askQuestion);
        m.put("qa.getAnswersByAskId", QaMethods::getAnswersByAskId);
        m.put("qa.getAnswersByAnswerId", QaMethods::getAnswersByAnswerId);
        m.put("qa.getChatMsgs", QaMethods::getChatMsgs);
        m.put("qa.answerQuestion", QaMethods::answerQuestion);
    }

    // ---- questions ----

    /** The app's QuestionEntity: the asker as now, counts and flags worked out. */
    static JsonObject question(JsonObject q) {
        JsonObject o = q.deepCopy();
        String askerId = str(q, "askerId");
        JsonObject asker = AccountMethods.user(askerId);
        if (asker != null) {
            o.addProperty("asker", AccountMethods.displayName(asker));
            o.addProperty("avator", str(asker, "avator"));
            o.addProperty("mobile", str(asker, "name"));
        }
        o.addProperty("roleCode", AccountMethods.roleCode(askerId));
        List<JsonObject> answers = where("answers", a -> str(q, "id").equals(str(a, "qId")));
        o.addProperty("answerNum", answers.size());
        boolean expertAnswered = answers.stream().anyMatch(a -> FoundMethods.approved(FoundMethods.expertOf(str(a, "answerId"))));
        o.addProperty("isExpert", expertAnswered ? "1" : "0");
        return o;
    }

    /**
     * Filters, each when sent: askerId (my questions); label with types "1" (my domains); content
     * (a keyword in title or description); expertId / category / province (an expert's questions:
     * asked of them, or in their domains and areas); lat/lng alone (questions near me, nearest
     * first). Otherwise newest first.
     */
    static String getQuestions(Map<String, String> p) {
        String askerId = p.get("askerId");
        boolean byLabel = "1".equals(p.get("types"));
        List<String> labels = split(p.get("label"));
        String content = p.getOrDefault("content", "").trim();
        boolean forExpert = !empty(p.get("expertId")) || !empty(p.get("category"));
        Double lat = number(p.getOrDefault("lat", ""));
        Double lng = number(p.getOrDefault("lng", ""));
        boolean nearby = lat != null && lng != null && content.isEmpty() && !forExpert && !byLabel && empty(askerId);

        List<JsonObject> rows = where("questions", q ->
                (empty(askerId) || askerId.equals(str(q, "askerId")))
                && (!byLabel || labels.contains(str(q, "category")))
                && (content.isEmpty() || str(q, "title").contains(content) || str(q, "descs").contains(content))
                && (!forExpert || forExpert(q, p))
                && (!nearby || StubServer.distanceKm(q, lat, lng) <= NEARBY_KM));
        if (nearby) {
            rows.sort(Comparator.comparingDouble(q -> StubServer.distanceKm(q, lat, lng)));
        } else {
            rows.sort(StubServer.newestFirst("createTime", "id"));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : page(rows, p)) {
            out.add(question(q));
        }
        return json(out);
    }

    private static boolean forExpert(JsonObject q, Map<String, String> p) {
        if (!empty(p.get("expertId")) && p.get("expertId").equals(str(q, "expertId"))) {
            return true;
        }
        if (!split(p.get("category")).contains(str(q, "category"))) {
            return false;
        }
        List<String> areas = split(p.get("province"));
        String province = str(q, "province");
        return areas.isEmpty() || areas.stream().anyMatch(a -> !province.isEmpty() && (province.contains(a) || a.contains(province)));
    }

    /**
     * The ask screen: userId, title, descs, category, pics (comma-joined upload paths), picNum,
     * lat, lng, province, address, expertId (when asking an expert) → "true". The asker is shown
     * as the user is now (see question).
     */
    static String askQuestion(Map<String, String> p) {
        JsonObject user = AccountMethods.user(p.get("userId"));
        if (user == null || empty(p.get("title"))) {
            return "false";
        }
        JsonObject q = new JsonObject();
        for (String key : new String[] {"title", "descs", "category", "pics", "province", "address", "expertId"}) {
            copy(p, key, q, key);
        }
        StubServer.copyLocation(p, q);
        Double picNum = number(p.getOrDefault("picNum", ""));
        q.addProperty("picNum", picNum != null ? picNum.intValue() : split(p.get("pics")).size());
        q.addProperty("askerId", str(user, "id"));
        q.addProperty("createTime", now());
        q.addProperty("isHot", "0");
        q.addProperty("isAccept", "0");
        insert("questions", "id", q);
        return "true";
    }

    // ---- answers ----

    /** The app's AnswerEntity for `viewer`: the answerer as now, votes, follow-ups and replies. */
    static JsonObject answer(JsonObject a, String viewer) {
        JsonObject o = a.deepCopy();
        String id = str(a, "id");
        String answererId = str(a, "answerId");
        JsonObject answerer = AccountMethods.user(answererId);
        if (answerer != null) {
            o.addProperty("answer", AccountMethods.displayName(answerer));
            o.addProperty("userAvator", str(answerer, "avator"));
            o.addProperty("userMobile", str(answerer, "name"));
        }
        o.addProperty("roleCode", AccountMethods.roleCode(answererId));
        o.addProperty("isExpert", FoundMethods.approved(FoundMethods.expertOf(answererId)));
        o.addProperty("agreeNum", OptMethods.count("0", id, "0"));
        o.addProperty("deniedNum", OptMethods.count("0", id, "1"));
        JsonObject vote = OptMethods.mine(viewer, "0", id);
        o.addProperty("isAgree", vote != null && "0".equals(str(vote, "status")));
        o.addProperty("isDenied", vote != null && "1".equals(str(vote, "status")));
        o.addProperty("appendNum", o.getAsJsonArray("childs").size());
        return o;
    }

    /** The answers of question qId, oldest first, flags for userId. */
    static String getAnswersByAskId(Map<String, String> p) {
        String qId = p.getOrDefault("qId", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : page(where("answers", a -> qId.equals(str(a, "qId"))), p)) {
            out.add(answer(a, p.getOrDefault("userId", "")));
        }
        return json(out);
    }

    /** My answers, newest first, as answer rows (isAnswer). */
    static String getAnswersByAnswerId(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        List<JsonObject> rows = where("answers", a -> userId.equals(str(a, "answerId")));
        rows.sort(StubServer.newestFirst("createTime", "id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : page(rows, p)) {
            JsonObject o = answer(a, userId);
            o.addProperty("isAnswer", true);
            out.add(o);
        }
        return json(out);
    }

    /** The thread of answer aId: the answer, then its replies and follow-ups in order. */
    static String getChatMsgs(Map<String, String> p) {
        JsonObject a = find("answers", "id", p.get("aId"));
        JsonArray out = new JsonArray();
        if (a != null && str(a, "qId").equals(p.get("qId"))) {
            out.add(a);
            out.addAll(a.getAsJsonArray("childs"));
        }
        return out.toString();
    }

    /**
     * A message on question qId by userId. With aId (or when userId has answered already) it goes
     * into that answer's thread: a reply ("0") from the asker, a follow-up ("1") from the answerer;
     * code "0000", msg the answer. Otherwise it is a new answer: code "answer", msg the answer.
     */
    static String answerQuestion(Map<String, String> p) {
        JsonObject q = find("questions", "id", p.get("qId"));
        String userId = p.getOrDefault("userId", "");
        JsonObject user = AccountMethods.user(userId);
        String msg = p.getOrDefault("msg", "").trim();
        if (q == null || user == null || msg.isEmpty()) {
            return result("1", "");
        }
        String askerId = str(q, "askerId");
        JsonObject a = find("answers", "id", p.get("aId"));
        if (a == null && !userId.equals(askerId)) {
            List<JsonObject> mine = where("answers", x -> str(q, "id").equals(str(x, "qId")) && userId.equals(str(x, "answerId")));
            a = mine.isEmpty() ? null : mine.get(0);
        }
        if (a != null) {
            boolean asker = userId.equals(askerId);
            if (!str(a, "qId").equals(str(q, "id")) || !(asker || userId.equals(str(a, "answerId")))) {
                return result("1", "");
            }
            JsonObject child = new JsonObject();
            child.addProperty("answerId", userId);
            child.addProperty("message", msg);
            child.addProperty("createTime", now());
            child.addProperty("aType", asker ? 0 : 1);
            a.getAsJsonArray("childs").add(child);
            return result("0000", json(answer(a, userId)));
        }
        if (userId.equals(askerId)) {
            return result("1", "");
        }
        a = new JsonObject();
        a.addProperty("qId", str(q, "id"));
        a.addProperty("answerId", userId);
        a.addProperty("message", msg);
        a.addProperty("createTime", now());
        copy(p, "address", a, "address");
        a.addProperty("pics", "");
        a.addProperty("picNum", 0);
        a.add("childs", new JsonArray());
        insert("answers", "id", a);
        return result("answer", json(answer(a, userId)));
    }
}
