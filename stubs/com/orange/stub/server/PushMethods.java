/*
 * Stand-in for the app's backend: push. The devices bound for push (savePushUser on
 * Constants.PUSH_APP, /orange/push/app.do) and the notices sent to a user (sendSingleNotify on
 * Constants.PUSH_WEB, /orange/push/web.do), recorded with the channel of that user's device. The
 * push service itself is a host that can't be had here, so nothing is delivered: tests read
 * what was recorded through the accessors below.
 */
package com.orange.stub.server;

import static com.orange.stub.server.StubServer.copy;
import static com.orange.stub.server.StubServer.empty;
import static com.orange.stub.server.StubServer.now;
import static com.orange.stub.server.StubServer.str;
import static com.orange.stub.server.StubServer.table;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PushMethods {

    private PushMethods() {
    }

    static void register(Map<String, StubServer.Method> m) {
        m.put("push.savePushUser", PushMethods::savePushUser);
        m.put("push.sendSingleNotify", PushMethods::sendSingleNotify);
    }

    /** Binds a device (Baidu userId + channelId) to the user's mobile; a channel bound again is replaced. */
    static String savePushUser(Map<String, String> p) {
        if (empty(p.get("userId")) || empty(p.get("channelId"))) {
            return "false";
        }
        table("pushUsers").removeIf(u -> p.get("channelId").equals(str(u, "channelId")));
        JsonObject u = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("method")) {
                u.addProperty(e.getKey(), e.getValue());
            }
        }
        u.addProperty("createTime", now());
        table("pushUsers").add(u);
        return "true";
    }

    /** A notice {title, description (QAPushMsg JSON), mobile} for the devices bound to that mobile. */
    static String sendSingleNotify(Map<String, String> p) {
        JsonObject n = new JsonObject();
        copy(p, "title", n, "title");
        copy(p, "description", n, "description");
        copy(p, "mobile", n, "mobile");
        List<String> channels = new ArrayList<>();
        for (JsonObject u : table("pushUsers")) {
            if (!empty(p.get("mobile")) && p.get("mobile").equals(str(u, "mobile"))) {
                channels.add(str(u, "channelId"));
            }
        }
        n.addProperty("channelIds", String.join(",", channels));
        n.addProperty("createTime", now());
        table("notifies").add(n);
        return "true";
    }

    /** The last notice sent by sendSingleNotify, or null. */
    public static JsonObject lastNotify() {
        synchronized (StubServer.class) {
            List<JsonObject> notifies = table("notifies");
            return notifies.isEmpty() ? null : notifies.get(notifies.size() - 1).deepCopy();
        }
    }

    /** The devices bound by savePushUser. */
    public static List<JsonObject> pushUsers() {
        synchronized (StubServer.class) {
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject u : table("pushUsers")) {
                users.add(u.deepCopy());
            }
            return users;
        }
    }
}
