/*
 * Stand-in for the app's backend: accounts and the personal centre. Log in (phone, QQ, WeChat),
 * register, reset the password, log out, profile and domains, someone's profile and Q&A counts,
 * prescriptions, system notices, feedback, the domain tree and the newest app version.
 */
package com.orange.stub.server;

import static com.orange.stub.server.StubServer.copy;
import static com.orange.stub.server.StubServer.empty;
import static com.orange.stub.server.StubServer.find;
import static com.orange.stub.server.StubServer.insert;
import static com.orange.stub.server.StubServer.json;
import static com.orange.stub.server.StubServer.now;
import static com.orange.stub.server.StubServer.page;
import static com.orange.stub.server.StubServer.result;
import static com.orange.stub.server.StubServer.str;
import static com.orange.stub.server.StubServer.table;
import static com.orange.stub.server.StubServer.where;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountMethods {

    private AccountMethods() {
    }

    static void register(Map<String, StubServer.Method> m) {
        m.put("cas.logins", AccountMethods::logins);
        m.put("cas.regist", AccountMethods::regist);
        m.put("cas.reset", AccountMethods::reset);
        m.put("cas.logout", AccountMethods::logout);
        m.put("cas.updateInfo", AccountMethods::updateInfo);
        m.put("cas.getUserInfo", AccountMethods::getUserInfo);
        m.put("qa.getQANum", AccountMethods::getQANum);
        m.put("qa.getMeds", AccountMethods::getMeds);
        m.put("qa.addMeds", AccountMethods::addMeds);
        m.put("qa.delMeds", AccountMethods::delMeds);
        m.put("center.getNotice", AccountMethods::getNotice);
        m.put("center.readNotice", AccountMethods::readNotice);
        m.put("center.publishAdvice", AccountMethods::publishAdvice);
        m.put("config.getDomain", p -> json(table("domains")));
        m.put("config.getVersion", AccountMethods::getVersion);
    }

    // ---- users ----

    static JsonObject user(String id) {
        return find("users", "id", id);
    }

    /** The name others see: the nickname, else the login name. */
    static String displayName(JsonObject user) {
        return empty(str(user, "account")) ? str(user, "name") : str(user, "account");
    }

    /** "1" approved expert, "2" approved shop owner, "3" both, "0" neither. */
    static String roleCode(String userId) {
        boolean expert = FoundMethods.approved(FoundMethods.expertOf(userId));
        boolean shoper = FoundMethods.approved(FoundMethods.shopOf(userId));
        return expert && shoper ? "3" : expert ? "1" : shoper ? "2" : "0";
    }

    /** The app's MemberEntity: the user without the password, with the roles. */
    static JsonObject member(JsonObject user) {
        JsonObject m = user.deepCopy();
        m.remove("password");
        String id = str(user, "id");
        m.addProperty("roleCode", roleCode(id));
        m.addProperty("expertIds", FoundMethods.approved(FoundMethods.expertOf(id)) ? str(FoundMethods.expertOf(id), "id") : "");
        m.addProperty("shoperIds", FoundMethods.approved(FoundMethods.shopOf(id)) ? str(FoundMethods.shopOf(id), "id") : "");
        return m;
    }

    private static JsonObject newUser(String name, String password, String type) {
        JsonObject u = new JsonObject();
        u.addProperty("name", name);
        u.addProperty("password", password);
        u.addProperty("type", type);
        u.addProperty("account", "渔友" + name.substring(Math.max(0, name.length() - 4)));
        u.addProperty("mobile", "0".equals(type) ? name : "");
        u.addProperty("email", "");
        u.addProperty("qqId", "1".equals(type) ? name : "");
        u.addProperty("wxId", "2".equals(type) ? name : "");
        u.addProperty("profile", "");
        u.addProperty("avator", "");
        u.addProperty("domains", "");
        u.addProperty("codes", 0);
        return insert("users", "id", u);
    }

    /** Keeps the province and city the user last signed in from. */
    private static void saveLocation(JsonObject user, Map<String, String> p) {
        for (String key : new String[] {"province", "city"}) {
            if (!empty(p.get(key))) {
                user.addProperty(key, p.get(key));
            }
        }
    }

    /** type "0" phone + password; "1" QQ, "2" WeChat: userName is the platform's user id. */
    static String logins(Map<String, String> p) {
        String type = p.getOrDefault("type", "0");
        String userName = p.getOrDefault("userName", "").trim();
        JsonObject user = find("users", "name", userName);
        if ("1".equals(type) || "2".equals(type)) {
            if (empty(userName)) {
                return result("3", "登录失败");
            }
            if (user == null) {
                user = newUser(userName, "", type);
                copy(p, "account", user, "account");
                copy(p, "avator", user, "avator");
            }
        } else if (user == null) {
            return result("1", "该账号尚未注册");
        } else if (!str(user, "password").equals(p.get("passWord"))) {
            return result("2", "密码错误,请重新输入");
        }
        saveLocation(user, p);
        return result("0", json(member(user)));
    }

    static String regist(Map<String, String> p) {
        String userName = p.getOrDefault("userName", "").trim();
        String password = p.getOrDefault("passWord", "");
        if (empty(userName) || empty(password)) {
            return result("1", "请输入手机号码和密码");
        }
        if (find("users", "name", userName) != null) {
            return result("1", "该手机号码已注册");
        }
        JsonObject user = newUser(userName, password, "0");
        saveLocation(user, p);
        return result("0000", json(member(user)));
    }

    /** /app/cas/app.do: a new password for a phone whose SMS code the app has checked. */
    static String reset(Map<String, String> p) {
        JsonObject user = find("users", "name", p.getOrDefault("userName", "").trim());
        if (user == null) {
            return result("1", "该账号尚未注册");
        }
        if (empty(p.get("passWord"))) {
            return result("1", "请输入密码");
        }
        user.addProperty("password", p.get("passWord"));
        return result("0000", "密码找回成功");
    }

    static String logout(Map<String, String> p) {
        return String.valueOf(find("users", "name", p.get("userName")) != null);
    }

    /** Profile fields (each only when sent) or the followed domains ("a;b"). */
    static String updateInfo(Map<String, String> p) {
        JsonObject user = user(p.get("userId"));
        if (user == null) {
            return "false";
        }
        copy(p, "userName", user, "account");
        copy(p, "mobile", user, "mobile");
        copy(p, "qq", user, "qqId");
        copy(p, "wx", user, "wxId");
        copy(p, "email", user, "email");
        copy(p, "domains", user, "domains");
        copy(p, "profile", user, "profile");
        copy(p, "avator", user, "avator");
        return "true";
    }

    /** MemberItem: the member with its expert and shop records. */
    static String getUserInfo(Map<String, String> p) {
        JsonObject user = user(p.get("userId"));
        if (user == null) {
            return "null";
        }
        return json(FoundMethods.withApplications(member(user), str(user, "id")));
    }

    /** {questions, answers, agrees} of user uId. */
    static String getQANum(Map<String, String> p) {
        String uId = p.getOrDefault("uId", "");
        JsonObject counts = new JsonObject();
        counts.addProperty("questions", where("questions", q -> uId.equals(str(q, "askerId"))).size());
        List<JsonObject> answers = where("answers", a -> uId.equals(str(a, "answerId")));
        counts.addProperty("answers", answers.size());
        int agrees = 0;
        for (JsonObject a : answers) {
            agrees += OptMethods.count("0", str(a, "id"), "0");
        }
        counts.addProperty("agrees", agrees);
        return json(counts);
    }

    // ---- prescriptions ----

    static String getMeds(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        List<JsonObject> meds = where("meds", m -> userId.equals(str(m, "userId")));
        return json(page(meds, p));
    }

    /** Adds a prescription, or changes the user's own one when `id` is sent. */
    static String addMeds(Map<String, String> p) {
        String userId = p.get("userId");
        if (user(userId) == null || empty(p.get("content"))) {
            return "false";
        }
        JsonObject med = find("meds", "id", p.get("id"));
        if (med == null || !userId.equals(str(med, "userId"))) {
            med = new JsonObject();
            med.addProperty("userId", userId);
            insert("meds", "id", med);
        }
        med.addProperty("content", p.get("content"));
        return "true";
    }

    static String delMeds(Map<String, String> p) {
        return String.valueOf(table("meds").remove(find("meds", "id", p.get("id"))));
    }

    // ---- notices and feedback ----

    /** Newest first; isReaded per user ("0" when nobody is logged in). */
    static String getNotice(Map<String, String> p) {
        String userId = p.getOrDefault("userId", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : table("notices")) {
            JsonObject row = n.deepCopy();
            boolean read = !where("noticeReads", r -> userId.equals(str(r, "userId"))
                    && str(n, "noticeId").equals(str(r, "noticeId"))).isEmpty();
            row.addProperty("isReaded", read ? "1" : "0");
            rows.add(row);
        }
        rows.sort(StubServer.newestFirst("createTime", "noticeId"));
        return json(page(rows, p));
    }

    static String readNotice(Map<String, String> p) {
        String userId = p.get("userId");
        String noticeId = p.get("noticeId");
        if (user(userId) == null || find("notices", "noticeId", noticeId) == null) {
            return "false";
        }
        if (where("noticeReads", r -> userId.equals(str(r, "userId")) && noticeId.equals(str(r, "noticeId"))).isEmpty()) {
            JsonObject read = new JsonObject();
            read.addProperty("userId", userId);
            read.addProperty("noticeId", noticeId);
            table("noticeReads").add(read);
        }
        return "true";
    }

    static String publishAdvice(Map<String, String> p) {
        if (empty(p.get("comment"))) {
            return "false";
        }
        JsonObject advice = new JsonObject();
        for (String key : new String[] {"comment", "name", "mobile", "qq", "wx"}) {
            copy(p, key, advice, key);
        }
        advice.addProperty("createTime", now());
        insert("advices", "id", advice);
        return "true";
    }

    /** The newest version the seed knows: {versionCode, versionName, url}. */
    static String getVersion(Map<String, String> p) {
        JsonObject newest = null;
        for (JsonObject v : table("versions")) {
            if (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                newest = v;
            }
        }
        return json(newest);
    }
}
