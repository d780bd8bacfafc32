// Backend replacement: the routes for live rooms. Data: "live_rooms" (channel, anchor_uid, title,
// live_type, notice, price in cents a minute, on_air, banned uids, video settings), "live_gifts"
// (id, name, cost in cents, img, cartoon_url), "live_config" (filter_words, give_limit_minutes,
// recharge_options); kept by the routes: "live_viewers" (channel, uid), "live_follows" (uid,
// anchor_uid), "live_messages", "live_given" (free link seconds an anchor gave), "live_links"
// (link-mic sessions), "live_remarks" (uid, user_id, nickname, time), "live_gift_orders",
// "live_uploads". Users' "balance" (cents) pays for gifts and link minutes, each charge leaving a
// wallet bill; their "link_free_seconds" are welfare link time, used first.
package com.evnozo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

class LiveRoutes {

    static void register(BackendServer server) {
        Store store = server.store;

        // On-air rooms (type "follow": of followed anchors), the user's own room first.
        server.route("live/list", call -> {
            String uid = call.uid();
            boolean follow = "follow".equals(call.str("type"));
            List<JSONObject> rooms = store.filter("live_rooms", r -> uid.equals(r.optString("anchor_uid"))
                    || r.optBoolean("on_air") && (!follow || follows(store, uid, r.optString("anchor_uid"))));
            rooms.sort(Comparator.comparing(r -> !uid.equals(r.optString("anchor_uid"))));
            JSONArray page = Store.page(rooms, call.num("page", 0) + 1, call.num("size", 10));
            JSONArray list = new JSONArray();
            for (int i = 0; i < page.length(); i++) {
                list.put(entry(store, page.getJSONObject(i), uid));
            }
            JSONObject reply = new JSONObject().put("common_array_resp", new JSONObject().put("list", list));
            JSONObject own = store.find("live_rooms", "anchor_uid", uid);
            if (own != null) {
                reply.put("open_action", new JSONObject().put("name", "我的直播间").put("uri", own.optString("channel")));
            }
            return reply;
        });

        // Entering a room; a viewer is counted in it (the others are its user list). The key ""
        // holds the user's banned flag.
        server.route("live/info", call -> {
            JSONObject user = call.requireUser();
            JSONObject room = room(store, call.str("channel"));
            String uid = user.optString("uid");
            String channel = room.optString("channel");
            boolean anchor = uid.equals(room.optString("anchor_uid"));
            if (!anchor && !room.optBoolean("on_air")) {
                return new JSONObject().put("status", "1").put("msg", "直播已结束");
            }
            if (!anchor && viewer(store, channel, uid) == null) {
                store.insert("live_viewers", new JSONObject().put("channel", channel).put("uid", uid));
            }
            JSONArray users = new JSONArray();
            for (JSONObject v : store.filter("live_viewers", v -> channel.equals(v.optString("channel")) && !uid.equals(v.optString("uid")))) {
                users.put(new JSONObject().put("user_id", v.optInt("uid")).put("avatar", user(store, v.optString("uid")).optString("avatar")));
            }
            return new JSONObject().put("status", "0").put("watch_number", users.length())
                    .put("price", room.optInt("price")).put("video_profile", room.optString("video_profile"))
                    .put("", banned(room, uid) ? 1 : 0).put("channel", channel)
                    .put("token", "rtc-" + channel + "-" + uid).put("user", users).put("msg", "");
        });

        server.route("live/status", call -> {
            anchorRoom(store, call).put("on_air", call.num("status", 0) == 1);
            return ok("");
        });

        server.route("live/close", call -> {
            JSONObject room = anchorRoom(store, call);
            String channel = room.optString("channel");
            room.put("on_air", false);
            JSONObject link = store.find("live_links", "key", channel + "/on");
            if (link != null) {
                settle(store, room, link);
            }
            store.remove("live_viewers", v -> channel.equals(v.optString("channel")));
            return ok("直播已结束");
        });

        server.route("live/leave", call -> {
            String uid = call.requireUser().optString("uid");
            JSONObject room = room(store, call.str("channel"));
            String channel = room.optString("channel");
            JSONObject link = activeLink(store, channel, uid);
            if (link != null) {
                settle(store, room, link);
            }
            store.remove("live_viewers", v -> channel.equals(v.optString("channel")) && uid.equals(v.optString("uid")));
            return ok("");
        });

        // uid 0 is the signed-in user; fans_level grows with what the user's gifts to the room's anchor cost.
        server.route("live/user", call -> {
            JSONObject me = call.requireUser();
            int asked = call.num("uid", 0);
            JSONObject user = asked == 0 ? me : store.require("users", "uid", asked, "用户不存在");
            String uid = user.optString("uid");
            JSONObject room = store.find("live_rooms", "channel", call.str("channel"));
            int spent = room == null ? 0 : spent(store, uid, room.optString("anchor_uid"));
            return new JSONObject().put("id", user.optInt("uid")).put("nickname", user.optString("nickname"))
                    .put("avatar", user.optString("avatar")).put("level_icon", user.optString("level_icon"))
                    .put("followed", follows(store, me.optString("uid"), uid)).put("fans_level", spent == 0 ? 0 : spent / 1000 + 1)
                    .put("fans_count", store.filter("live_follows", f -> uid.equals(f.optString("anchor_uid"))).size())
                    .put("user_type", user.optInt("user_type")).put("constellation", user.optString("constellation"));
        });

        server.route("live/follow", call -> {
            String uid = call.requireUser().optString("uid");
            String anchor = String.valueOf(store.require("users", "uid", call.str("uid"), "用户不存在").opt("uid"));
            if (!follows(store, uid, anchor)) {
                store.insert("live_follows", new JSONObject().put("uid", uid).put("anchor_uid", anchor));
            }
            return ok("关注成功");
        });

        // Text passes with the configured words starred out; banned users are refused.
        server.route("live/message", call -> {
            String uid = call.requireUser().optString("uid");
            JSONObject room = room(store, call.str("channel"));
            if (banned(room, uid)) {
                throw new ApiError(403, "您已被禁言");
            }
            String content = call.str("content");
            JSONArray words = store.object("live_config").optJSONArray("filter_words");
            for (int i = 0; call.num("type", 0) == 0 && words != null && i < words.length(); i++) {
                content = content.replace(words.optString(i), "*".repeat(words.optString(i).length()));
            }
            store.insert("live_messages", new JSONObject().put("channel", room.optString("channel")).put("uid", uid)
                    .put("type", call.num("type", 0)).put("content", content).put("time", System.currentTimeMillis()));
            return ok("").put("filter_content", content);
        });

        server.route("live/link/balance", call -> {
            JSONObject user = call.requireUser();
            int free = user.optInt("link_free_seconds");
            return new JSONObject().put("has_welfare", free > 0).put("free_seconds", free)
                    .put("gift_seconds", giftSeconds(store, call.str("channel"), user.optString("uid")));
        });

        // Granted when the anchor is free and the user can pay a minute: remain_seconds is what free
        // time and balance buy.
        server.route("live/link/apply", call -> {
            JSONObject user = call.requireUser();
            String uid = user.optString("uid");
            JSONObject room = room(store, call.str("channel"));
            String channel = room.optString("channel");
            if (!room.optBoolean("on_air") || uid.equals(room.optString("anchor_uid"))) {
                return new JSONObject().put("status", "1").put("message", "主播不在直播");
            }
            JSONObject busy = store.find("live_links", "key", channel + "/on");
            if (busy != null && !uid.equals(busy.optString("uid"))) {
                return new JSONObject().put("status", "2").put("message", "主播正在连麦中，请稍后再试");
            }
            int remain = available(store, room, user);
            JSONObject reply = new JSONObject().put("remain_seconds", remain).put("price", room.optInt("price"))
                    .put("channel", channel).put("pay_data", store.object("live_config").optJSONArray("recharge_options"));
            if (remain < 60) {
                return reply.put("status", "7").put("message", "余额不足，充值后才能连麦");
            }
            if (busy == null) {
                store.insert("live_links", new JSONObject().put("key", channel + "/on").put("channel", channel).put("uid", uid)
                        .put("started", System.currentTimeMillis()));
            }
            return reply.put("status", "0").put("message", "");
        });

        server.route("live/link/cancel", call -> {
            JSONObject link = activeLink(store, call.str("channel"), call.requireUser().optString("uid"));
            if (link != null) {
                link.put("key", "").put("status", "cancel").put("ended", System.currentTimeMillis());
            }
            return ok("");
        });

        // code 0 ok, 2 under three minutes left, 1 no link or nothing left.
        server.route("live/link/check", call -> {
            JSONObject user = call.requireUser();
            JSONObject room = room(store, call.str("channel"));
            JSONObject link = activeLink(store, room.optString("channel"), user.optString("uid"));
            int remain = link == null ? 0 : available(store, room, user) - elapsed(link);
            int code = link == null || remain <= 0 ? 1 : remain < 180 ? 2 : 0;
            return new JSONObject().put("code", code).put("remain_seconds", Math.max(remain, 0))
                    .put("message", code == 1 ? "余额不足，连麦已结束" : code == 2 ? "连麦时长不足3分钟，请及时充值" : "");
        });

        server.route("live/link/config", call -> {
            JSONObject user = call.requireUser();
            JSONObject room = room(store, call.str("channel"));
            JSONObject link = activeLink(store, room.optString("channel"), user.optString("uid"));
            int remain = available(store, room, user) - (link == null ? 0 : elapsed(link));
            return new JSONObject().put("code", 0).put("remain_seconds", Math.max(remain, 0))
                    .put("pay_data", store.object("live_config").optJSONArray("recharge_options"));
        });

        // Ends the user's link, or as the anchor the room's; the time is paid from free time first.
        server.route("live/link/end", call -> {
            JSONObject user = call.requireUser();
            JSONObject room = room(store, call.str("channel"));
            String channel = room.optString("channel");
            boolean anchor = user.optString("uid").equals(room.optString("anchor_uid"));
            JSONObject link = anchor ? store.find("live_links", "key", channel + "/on") : activeLink(store, channel, user.optString("uid"));
            if (link == null) {
                return new JSONObject().put("code", 1).put("message", "没有进行中的连麦");
            }
            settle(store, room, link);
            return new JSONObject().put("code", 0).put("message", "本次连麦" + link.optInt("seconds") + "秒")
                    .put("remain_seconds", available(store, room, user(store, link.optString("uid"))));
        });

        // Viewers the anchor can give time to (name holding keyword), and the minutes left today.
        server.route("live/give/info", call -> {
            JSONObject room = anchorRoom(store, call);
            String channel = room.optString("channel");
            String keyword = call.str("keyword");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject v : store.filter("live_viewers", v -> channel.equals(v.optString("channel")))) {
                JSONObject u = user(store, v.optString("uid"));
                if (u.optString("nickname").contains(keyword)) {
                    items.add(new JSONObject().put("user_id", u.optInt("uid")).put("nickname", u.optString("nickname"))
                            .put("avatar", u.optString("avatar")));
                }
            }
            return new JSONObject().put("surplus_give_time", surplus(store, room))
                    .put("items", Store.page(items, call.num("page", 0) + 1, call.num("size", 10)));
        });

        server.route("live/give", call -> {
            JSONObject room = anchorRoom(store, call);
            int time = call.num("time", 0);
            if (time <= 0 || time > surplus(store, room)) {
                return new JSONObject().put("status", "1").put("message", "今日可赠送的时长不足");
            }
            String to = String.valueOf(store.require("users", "uid", call.str("uid"), "用户不存在").opt("uid"));
            store.insert("live_given", new JSONObject().put("channel", room.optString("channel")).put("from_uid", room.optString("anchor_uid"))
                    .put("to_uid", to).put("seconds", time * 60).put("used", 0).put("day", LocalDate.now().toString()));
            return ok("赠送成功");
        });

        server.route("live/remark/list", call -> {
            String uid = call.requireUser().optString("uid");
            List<JSONObject> mine = store.filter("live_remarks", r -> uid.equals(r.optString("uid")));
            long last = 0;
            JSONArray items = new JSONArray();
            JSONArray page = Store.page(mine, call.num("page", 0) + 1, 20);
            for (int i = 0; i < page.length(); i++) {
                JSONObject r = page.getJSONObject(i);
                last = Math.max(last, r.optLong("time"));
                items.put(Store.pick(r, "user_id", "nickname"));
            }
            return new JSONObject().put("items", items).put("last_update_nickname_time", last);
        });

        // An empty nickname removes the remark.
        server.route("live/remark/update", call -> {
            String uid = call.requireUser().optString("uid");
            int userId = Integer.parseInt(call.str("uid"));
            String nickname = call.str("nickname");
            store.remove("live_remarks", r -> uid.equals(r.optString("uid")) && r.optInt("user_id") == userId);
            if (!nickname.isEmpty()) {
                store.insert("live_remarks", new JSONObject().put("uid", uid).put("user_id", userId)
                        .put("nickname", nickname).put("time", System.currentTimeMillis()));
            }
            return ok(nickname.isEmpty() ? "备注已删除" : "备注已保存");
        });

        // The anchor's fans by what their gifts cost, most first.
        server.route("live/fans", call -> {
            String anchor = call.str("uid");
            Map<String, Integer> amounts = new LinkedHashMap<>();
            for (JSONObject o : store.filter("live_gift_orders", o -> anchor.equals(o.optString("to_uid")))) {
                amounts.merge(o.optString("uid"), o.optInt("cost"), Integer::sum);
            }
            List<JSONObject> fans = new ArrayList<>();
            amounts.forEach((uid, amount) -> fans.add(new JSONObject().put("uid", Integer.parseInt(uid)).put("amount", amount)
                    .put("nickname", user(store, uid).optString("nickname")).put("avatar", user(store, uid).optString("avatar"))));
            fans.sort(Comparator.comparingInt(f -> -f.optInt("amount")));
            return new JSONObject().put("data", new JSONObject().put("list", Store.array(fans)));
        });

        server.route("ask/live/gift/list", call -> {
            JSONArray items = new JSONArray();
            for (JSONObject g : store.filter("live_gifts", g -> true)) {
                items.put(Store.pick(g, "id", "cost", "img", "name", "cartoon_url"));
            }
            return new JSONObject().put("items", items);
        });

        // Buys gift_count of a gift for to_user_id; the cost comes off the sender's balance.
        server.route("ask/live/gift/order", call -> {
            JSONObject user = call.requireUser();
            JSONObject gift = store.require("live_gifts", "id", call.str("gift_id"), "礼物不存在");
            int count = Math.max(1, Integer.parseInt(call.params.optString("gift_count", "1")));
            int cost = gift.optInt("cost") * count;
            if (user.optInt("balance") < cost) {
                return new JSONObject().put("status", "1").put("message", "余额不足，请先充值");
            }
            user.put("balance", user.optInt("balance") - cost);
            bill(store, user, "礼物 " + gift.optString("name") + "x" + count, -cost);
            store.insert("live_gift_orders", new JSONObject().put("uid", user.optString("uid")).put("to_uid", call.str("to_user_id"))
                    .put("gift_id", gift.optInt("id")).put("count", count).put("cost", cost)
                    .put("channel", call.str("live_channel")).put("position", call.str("position")).put("time", System.currentTimeMillis()));
            return ok("赠送成功").put("balance", user.optInt("balance"));
        });

        // Keeps the bytes (base64 "data") under key as a file; its address is a file URL.
        server.route("upload", call -> {
            String key = call.str("key");
            byte[] bytes = Base64.getDecoder().decode(call.str("data"));
            File file = new File(new File(System.getProperty("java.io.tmpdir"), "backend-uploads"), store.newId() + "-" + key.replaceAll("[^\\w.-]", "_"));
            int width = 0;
            int height = 0;
            try {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
                BufferedImage image = ImageIO.read(file);
                if (image != null) {
                    width = image.getWidth();
                    height = image.getHeight();
                }
            } catch (IOException e) {
                throw new ApiError(500, "上传失败");
            }
            String url = file.toURI().toString();
            store.insert("live_uploads", new JSONObject().put("key", key).put("size", bytes.length).put("url", url));
            return new JSONObject().put("url", url).put("width", width).put("height", height).put("name", key);
        });
    }

    private static JSONObject ok(String message) {
        return new JSONObject().put("status", "0").put("message", message);
    }

    /** A wallet bill (as the pay routes keep them), amount in cents, signed. */
    private static void bill(Store store, JSONObject user, String title, int amount) {
        store.insert("bills", new JSONObject().put("uid", user.optString("uid")).put("title", title).put("desc", "直播间")
                .put("amount", amount).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
    }

    private static JSONObject user(Store store, String uid) {
        JSONObject user = store.find("users", "uid", uid);
        return user == null ? new JSONObject() : user;
    }

    private static JSONObject room(Store store, String channel) {
        return store.require("live_rooms", "channel", channel, "直播间不存在");
    }

    /** The room of the channel, when the signed-in user is its anchor. */
    private static JSONObject anchorRoom(Store store, Call call) {
        JSONObject room = room(store, call.str("channel"));
        if (!call.requireUser().optString("uid").equals(room.optString("anchor_uid"))) {
            throw new ApiError(403, "只有主播可以这样做");
        }
        return room;
    }

    private static JSONObject viewer(Store store, String channel, String uid) {
        List<JSONObject> found = store.filter("live_viewers", v -> channel.equals(v.optString("channel")) && uid.equals(v.optString("uid")));
        return found.isEmpty() ? null : found.get(0);
    }

    private static boolean follows(Store store, String uid, String anchor) {
        return !store.filter("live_follows", f -> uid.equals(f.optString("uid")) && anchor.equals(f.optString("anchor_uid"))).isEmpty();
    }

    private static boolean banned(JSONObject room, String uid) {
        JSONArray banned = room.optJSONArray("banned");
        for (int i = 0; banned != null && i < banned.length(); i++) {
            if (uid.equals(banned.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static int spent(Store store, String uid, String anchor) {
        int sum = 0;
        for (JSONObject o : store.filter("live_gift_orders", o -> uid.equals(o.optString("uid")) && anchor.equals(o.optString("to_uid")))) {
            sum += o.optInt("cost");
        }
        return sum;
    }

    /** A room as a list entry for the user: role 1 in their own room, else 2 (audience). */
    private static JSONObject entry(Store store, JSONObject room, String uid) {
        String channel = room.optString("channel");
        JSONObject anchor = user(store, room.optString("anchor_uid"));
        return Store.pick(room, "anchor_uid", "channel", "title", "live_type", "notice", "width", "height",
                        "frame_rate", "bitrate", "orientation_mode")
                .put("role", uid.equals(room.optString("anchor_uid")) ? 1 : 2)
                .put("nickname", anchor.optString("nickname")).put("avatar", anchor.optString("avatar"))
                .put("watch_number", store.filter("live_viewers", v -> channel.equals(v.optString("channel"))).size());
    }

    private static JSONObject activeLink(Store store, String channel, String uid) {
        JSONObject link = store.find("live_links", "key", channel + "/on");
        return link != null && uid.equals(link.optString("uid")) ? link : null;
    }

    private static int elapsed(JSONObject link) {
        return (int) ((System.currentTimeMillis() - link.optLong("started")) / 1000);
    }

    /** Given link seconds not yet used, of the user in the channel. */
    private static int giftSeconds(Store store, String channel, String uid) {
        int sum = 0;
        for (JSONObject g : given(store, channel, uid)) {
            sum += g.optInt("seconds") - g.optInt("used");
        }
        return sum;
    }

    private static List<JSONObject> given(Store store, String channel, String uid) {
        return store.filter("live_given", g -> channel.equals(g.optString("channel")) && uid.equals(g.optString("to_uid")));
    }

    /** The link seconds the user has in the room: free, given, and what the balance buys. */
    private static int available(Store store, JSONObject room, JSONObject user) {
        int price = room.optInt("price");
        int bought = price <= 0 ? 24 * 3600 : user.optInt("balance") / price * 60;
        return user.optInt("link_free_seconds") + giftSeconds(store, room.optString("channel"), user.optString("uid")) + bought;
    }

    /** Minutes the room's anchor can still give today. */
    private static int surplus(Store store, JSONObject room) {
        String day = LocalDate.now().toString();
        int seconds = 0;
        for (JSONObject g : store.filter("live_given", g -> room.optString("anchor_uid").equals(g.optString("from_uid")) && day.equals(g.optString("day")))) {
            seconds += g.optInt("seconds");
        }
        return Math.max(0, store.object("live_config").optInt("give_limit_minutes", 60) - seconds / 60);
    }

    /** Ends a link: its time is paid from welfare time, then given time, then by the minute from the balance. */
    private static void settle(Store store, JSONObject room, JSONObject link) {
        JSONObject user = user(store, link.optString("uid"));
        int seconds = elapsed(link);
        int left = seconds;
        int free = Math.min(left, user.optInt("link_free_seconds"));
        user.put("link_free_seconds", user.optInt("link_free_seconds") - free);
        left -= free;
        for (JSONObject g : given(store, room.optString("channel"), link.optString("uid"))) {
            int use = Math.min(left, g.optInt("seconds") - g.optInt("used"));
            g.put("used", g.optInt("used") + use);
            left -= use;
        }
        int cost = Math.min(user.optInt("balance"), (left + 59) / 60 * room.optInt("price"));
        user.put("balance", user.optInt("balance") - cost);
        if (cost > 0) {
            bill(store, user, "连麦 " + (left + 59) / 60 + "分钟", -cost);
        }
        link.put("key", "").put("status", "end").put("ended", System.currentTimeMillis()).put("seconds", seconds).put("cost", cost);
    }
}
