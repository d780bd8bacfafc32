// Backend replacement: the routes for messages and chat.
// Data: "message_center" (messages: type, entry, title, content, link, icon, time in ms, tags,
// uid when meant for one user only), "accompany_history" (a user's chats and calls with masters:
// uid, accid, master_uid, type "chat"/"call", time, duration; nickname/avatar when the master is
// not a user), "message_reads" (per uid: the newest message and chat record seen),
// "homepage_entities" (entries on a user's page: uid, title, content, image, link, action_text,
// action_link), "homepage_follows" (uid follows target), "homepage_reports".
package com.evnozo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MessageRoutes {

    static void register(BackendServer server) {
        Store store = server.store;
        registerHomepage(server, store);

        server.route("message/list", call -> {
            String uid = call.requireUser().optString("uid");
            long start = call.params.optLong("start"), end = call.params.optLong("end");
            int entry = call.num("entry", 0);
            // the newest message of each type, then those in the time window
            List<JSONObject> found = messages(store, uid, m -> entry == 0 || m.optInt("entry") == entry);
            Set<String> types = new HashSet<>();
            found.removeIf(m -> !types.add(m.optString("type"))
                    || !(start > 0 ? m.optLong("time") > start : end <= 0 || m.optLong("time") < end));
            JSONObject reads = reads(store, uid);
            long read = reads.optLong("messages");
            JSONArray out = new JSONArray();
            for (JSONObject m : found.subList(0, Math.min(found.size(), call.num("count", 15)))) {
                out.put(new JSONObject(m.toString()).put("unread_count", m.optLong("time") > read ? 1 : 0));
                reads.put("messages", Math.max(reads.optLong("messages"), m.optLong("time")));
            }
            return new JSONObject().put("messages", out);
        });

        server.route("message/unread", call -> {
            String uid = call.requireUser().optString("uid");
            JSONObject reads = reads(store, uid);
            int messages = messages(store, uid, m -> m.optLong("time") > reads.optLong("messages")).size();
            int chats = store.filter("accompany_history", r -> uid.equals(r.optString("uid"))
                    && r.optLong("time") > reads.optLong("chats")).size();
            return new JSONObject().put("messages", messages).put("chats", chats).put("total", messages + chats);
        });

        server.route("chat/recent", call -> {
            String uid = call.requireUser().optString("uid");
            List<JSONObject> distinct = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (JSONObject r : history(store, uid)) {
                if (seen.add(r.optString("accid"))) {
                    distinct.add(r);
                }
            }
            return page(store, distinct, call);
        });

        server.route("chat/history", call -> page(store, history(store, call.requireUser().optString("uid")), call));

        server.route("chat/record", call -> {
            String uid = call.requireUser().optString("uid");
            String accid = call.str("accid");
            if (accid.isEmpty()) {
                throw new ApiError(400, "缺少聊天对象");
            }
            List<JSONObject> old = store.filter("accompany_history", r -> uid.equals(r.optString("uid"))
                    && accid.equals(r.optString("accid")) && "chat".equals(r.optString("type")));
            JSONObject record = old.isEmpty() ? store.insert("accompany_history", new JSONObject()
                    .put("uid", uid).put("accid", accid).put("type", "chat").put("duration", 0)) : old.get(0);
            List<JSONObject> masters = store.filter("users", u -> accid.equals(accid(u)));
            if (!masters.isEmpty()) {
                record.put("master_uid", masters.get(0).optString("uid"));
            }
            record.put("time", System.currentTimeMillis());
            return new JSONObject().put("id", record.get("id"));
        });

        server.route("chat/refresh", call -> {
            String uid = call.requireUser().optString("uid");
            JSONObject reads = reads(store, uid);
            List<JSONObject> records = history(store, uid);
            Set<String> contacts = new HashSet<>();
            int unseen = 0;
            for (JSONObject r : records) {
                contacts.add(r.optString("accid"));
                unseen += r.optLong("time") > reads.optLong("chats") ? 1 : 0;
            }
            reads.put("chats", records.isEmpty() ? reads.optLong("chats") : records.get(0).optLong("time"));
            return new JSONObject().put("contacts", contacts.size()).put("unseen", unseen);
        });
    }

    private static void registerHomepage(BackendServer server, Store store) {
        server.route("homepage/detail", call -> {
            String uid = call.str("uid").isEmpty() ? call.requireUser().optString("uid") : call.str("uid");
            JSONObject user = store.require("users", "uid", uid, "用户不存在");
            JSONArray entities = new JSONArray();
            for (JSONObject e : store.filter("homepage_entities", e -> uid.equals(e.optString("uid")))) {
                entities.put(Store.pick(e, "id", "title", "content", "image", "link", "action_text", "action_link"));
            }
            return follows(store, call.uid(), uid).put("accid", accid(user)).put("entities", entities);
        });

        server.route("homepage/follow", call -> {
            String me = call.requireUser().optString("uid");
            String target = store.require("users", "uid", call.str("uid"), "用户不存在").optString("uid");
            if (me.equals(target)) {
                throw new ApiError(400, "不能关注自己");
            }
            store.remove("homepage_follows", f -> me.equals(f.optString("uid")) && target.equals(f.optString("target")));
            if (call.params.optBoolean("follow")) {
                store.insert("homepage_follows", new JSONObject().put("uid", me).put("target", target));
            }
            return follows(store, me, target);
        });

        server.route("homepage/report", call -> {
            String me = call.requireUser().optString("uid");
            String target = store.require("users", "uid", call.str("uid"), "用户不存在").optString("uid");
            if (call.str("reason").isEmpty()) {
                throw new ApiError(400, "请选择举报原因");
            }
            if (!store.filter("homepage_reports", r -> me.equals(r.optString("uid"))
                    && target.equals(r.optString("target"))).isEmpty()) {
                throw new ApiError(409, "你已经举报过TA");
            }
            JSONObject report = store.insert("homepage_reports", new JSONObject().put("uid", me).put("target", target)
                    .put("reason", call.str("reason")).put("time", System.currentTimeMillis()));
            return new JSONObject().put("id", report.get("id"));
        });
    }

    /** {"followed": viewer follows target, "fans": target's followers}. */
    private static JSONObject follows(Store store, String viewer, String target) {
        List<JSONObject> fans = store.filter("homepage_follows", f -> target.equals(f.optString("target")));
        boolean followed = fans.stream().anyMatch(f -> viewer.equals(f.optString("uid")));
        return new JSONObject().put("followed", followed).put("fans", fans.size());
    }

    /** A user's chat account: "accid", else the uid. */
    private static String accid(JSONObject user) {
        return user.optString("accid", user.optString("uid"));
    }

    /** The messages uid may see that pass test, newest first. */
    private static List<JSONObject> messages(Store store, String uid, java.util.function.Predicate<JSONObject> test) {
        List<JSONObject> found = store.filter("message_center",
                m -> (m.optString("uid").isEmpty() || uid.equals(m.optString("uid"))) && test.test(m));
        found.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return found;
    }

    /** uid's chat and call records, latest first. */
    private static List<JSONObject> history(Store store, String uid) {
        List<JSONObject> found = store.filter("accompany_history", r -> uid.equals(r.optString("uid")));
        found.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));
        return found;
    }

    /** uid's read marks, made on first use. */
    private static JSONObject reads(Store store, String uid) {
        JSONObject reads = store.find("message_reads", "uid", uid);
        return reads != null ? reads : store.insert("message_reads", new JSONObject().put("uid", uid));
    }

    /** {"list": records offset..offset+limit, each with its master as "user"}. */
    private static JSONObject page(Store store, List<JSONObject> records, Call call) {
        int offset = Math.max(0, call.num("offset", 0));
        JSONArray list = new JSONArray();
        for (JSONObject r : records.subList(Math.min(offset, records.size()),
                Math.min(records.size(), offset + call.num("limit", 20)))) {
            JSONObject master = store.find("users", "uid", r.optString("master_uid", "-"));
            JSONObject user = new JSONObject().put("uid", r.optString("master_uid")).put("accid", r.optString("accid"))
                    .put("nickname", master != null ? master.optString("nickname") : r.optString("nickname", r.optString("accid")))
                    .put("avatar", master != null ? master.optString("avatar") : r.optString("avatar"));
            list.put(Store.pick(r, "type", "time", "duration").put("user", user));
        }
        return new JSONObject().put("list", list);
    }
}
