// Backend replacement: the routes for voice calls. A call is a record of "voice_calls" that goes
// calling -> connected -> ended, or calling -> canceled. The caller pays the callee's price per
// minute (cents, "voice_price", else voice_config.default_price) out of the user record's
// "balance" (cents), by the second, when the call ends; the charge leaves a bill, like the pay
// routes' ones. Recharge offers are the pay area's "recharge" prices, as minutes at the price.
package com.evnozo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

class VoiceRoutes {

    /** A call still "calling" after this long was never answered nor canceled. */
    private static final long RING_MS = 60_000;

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("voice/im_account", call -> {
            JSONObject user = store.require("users", "uid", call.str("uid"), "用户不存在");
            return new JSONObject().put("accid", user.optString("accid", user.optString("uid")));
        });

        server.route("rtm/login_info", call -> {
            String uid = call.requireUser().optString("uid");
            JSONObject login = store.find("rtm_tokens", "uid", uid);
            if (login == null) {
                login = store.insert("rtm_tokens", new JSONObject().put("uid", uid).put("token", UUID.randomUUID().toString()));
            }
            return new JSONObject().put("uid", uid).put("token", login.getString("token"));
        });

        server.route("voice/create", call -> {
            JSONObject caller = call.requireUser();
            String from = caller.optString("uid");
            String to = call.str("uid");
            JSONObject config = store.object("voice_config");
            JSONObject callee = store.find("users", "uid", to);
            if (callee == null) {
                return new JSONObject().put("status", -1).put("message", "用户不存在");
            }
            int price = callee.optInt("voice_price", config.optInt("default_price", 300));
            JSONObject reply = new JSONObject().put("pay_options", payOptions(store, price));
            if (to.equals(from)) {
                return reply.put("status", 1).put("message", "不能和自己连麦");
            }
            if ("0".equals(call.str("online"))) {
                return reply.put("status", 2).put("message", "对方不在线，请稍后再试");
            }
            long now = System.currentTimeMillis();
            if (!store.filter("voice_calls", c -> c.getString("caller").equals(from)
                    && now - c.getLong("created_at") < config.optLong("rate_limit_ms", 3000)).isEmpty()) {
                throw new ApiError(429, "操作频繁，请稍后再试");
            }
            if (!store.filter("voice_calls", c -> active(c, now) && (c.getString("caller").equals(to)
                    || c.getString("callee").equals(to))).isEmpty()) {
                return reply.put("status", 4).put("message", "对方正在连麦中，请稍后再试");
            }
            if (!store.filter("voice_calls", c -> active(c, now) && (c.getString("caller").equals(from)
                    || c.getString("callee").equals(from))).isEmpty()) {
                return reply.put("status", 5).put("message", "您还有未结束的连麦");
            }
            if (caller.optInt("balance") < price) {
                return reply.put("status", 3).put("message", "余额不足1分钟，充值后再连麦吧");
            }
            long id = store.newId();
            String channel = "voice_" + id;
            store.insert("voice_calls", new JSONObject().put("id", id).put("channel_name", channel)
                    .put("caller", from).put("callee", to).put("question_id", call.str("question_id"))
                    .put("price", price).put("status", "calling").put("created_at", now));
            return reply.put("status", 0).put("channel_name", channel)
                    .put("token", rtcToken(channel, from)).put("to_token", rtcToken(channel, to))
                    .put("poll_interval", config.optInt("poll_interval", 30))
                    .put("user_consumption_level", caller.optInt("consumption_level"))
                    .put("all_consumption_img", caller.optString("consumption_img"));
        });

        server.route("voice/confirm", call -> {
            JSONObject voice = callOf(store, call, true);
            long now = System.currentTimeMillis();
            String from = voice.getString("caller");
            if (!"calling".equals(voice.getString("status"))) {
                return new JSONObject().put("status", "connected".equals(voice.getString("status")) ? 0 : 3)
                        .put("remain_seconds", remainSeconds(store, voice, now));
            }
            if (!store.filter("voice_calls", c -> c != voice && "connected".equals(c.getString("status"))
                    && c.getString("caller").equals(from)).isEmpty()) {
                return new JSONObject().put("status", 4).put("message", "系统为您结算上次连麦费用，大概需要2分钟，稍候拨打~");
            }
            if (balance(store, voice) < voice.getInt("price")) {
                return new JSONObject().put("status", 3).put("message", "余额不足1分钟");
            }
            voice.put("status", "connected").put("connected_at", now);
            return new JSONObject().put("status", 0).put("remain_seconds", remainSeconds(store, voice, now));
        });

        server.route("voice/balance", call -> {
            long now = System.currentTimeMillis();
            if (call.str("channel").isEmpty()) {
                int price = store.object("voice_config").optInt("default_price", 300);
                return new JSONObject().put("pay_options", payOptions(store, price)).put("status", 0)
                        .put("remain_seconds", call.requireUser().optInt("balance") * 60 / price);
            }
            JSONObject voice = callOf(store, call, false);
            JSONObject reply = new JSONObject().put("pay_options", payOptions(store, voice.getInt("price")));
            int remain = remainSeconds(store, voice, now);
            String status = voice.getString("status");
            if ("ended".equals(status) || "canceled".equals(status) || remain <= 0) {
                return reply.put("status", 4).put("remain_seconds", Math.max(0, remain)).put("message", "通话已结束");
            }
            reply.put("remain_seconds", remain);
            if ("calling".equals(status)) {
                return reply.put("status", remain < 60 ? 3 : 0);
            }
            if (remain <= 60) {
                return reply.put("status", 1).put("message", "余额不足1分钟，请及时充值");
            }
            return remain <= 180 ? reply.put("status", 2).put("message", "余额不足3分钟，请及时充值") : reply.put("status", 0);
        });

        server.route("voice/end", call -> finish(store, callOf(store, call, false), call));
        server.route("voice/cancel", call -> finish(store, callOf(store, call, false), call));

        server.route("voice/mark", call -> {
            String uid = call.requireUser().optString("uid");
            int star = call.num("star", 0);
            if (star < 1 || star > 5) {
                throw new ApiError(400, "请选择1到5星");
            }
            store.insert("voice_marks", new JSONObject().put("channel", call.str("channel")).put("uid", uid)
                    .put("star", star).put("content", call.str("content")).put("created_at", System.currentTimeMillis()));
            return new JSONObject().put("status", 0);
        });
    }

    /** The call on the "channel" param, which the signed-in user must be in (as its caller, when callerOnly). */
    private static JSONObject callOf(Store store, Call call, boolean callerOnly) {
        String uid = call.requireUser().optString("uid");
        JSONObject voice = store.require("voice_calls", "channel_name", call.str("channel"), "通话不存在");
        if (!uid.equals(voice.getString("caller")) && (callerOnly || !uid.equals(voice.getString("callee")))) {
            throw new ApiError(403, "不是你的通话");
        }
        return voice;
    }

    private static boolean active(JSONObject voice, long now) {
        return "connected".equals(voice.getString("status"))
                || "calling".equals(voice.getString("status")) && now - voice.getLong("created_at") < RING_MS;
    }

    private static int balance(Store store, JSONObject voice) {
        return store.require("users", "uid", voice.getString("caller"), "用户不存在").optInt("balance");
    }

    private static int seconds(JSONObject voice, long now) {
        return voice.has("connected_at") ? (int) ((now - voice.getLong("connected_at")) / 1000) : 0;
    }

    /** The cost of seconds at the call's price per minute, in whole cents rounded up. */
    private static int fee(JSONObject voice, int seconds) {
        return (seconds * voice.getInt("price") + 59) / 60;
    }

    /** How long the caller's balance lasts, less the time already talked. */
    private static int remainSeconds(Store store, JSONObject voice, long now) {
        if (!"connected".equals(voice.getString("status"))) {
            return balance(store, voice) * 60 / voice.getInt("price");
        }
        int talked = seconds(voice, now);
        return (balance(store, voice) - fee(voice, talked)) * 60 / voice.getInt("price");
    }

    /**
     * Ends the call once: a connected one is charged (at most the balance) and paid to the
     * callee; one still calling is canceled. Later reports of the same call change nothing.
     */
    private static JSONObject finish(Store store, JSONObject voice, Call call) {
        String status = voice.getString("status");
        if ("calling".equals(status)) {
            voice.put("status", "canceled").put("end_status", call.num("status", 0)).put("ended_at", System.currentTimeMillis());
        } else if ("connected".equals(status)) {
            long now = System.currentTimeMillis();
            int talked = seconds(voice, now);
            JSONObject caller = store.require("users", "uid", voice.getString("caller"), "用户不存在");
            JSONObject callee = store.require("users", "uid", voice.getString("callee"), "用户不存在");
            int fee = Math.min(caller.optInt("balance"), fee(voice, talked));
            caller.put("balance", caller.optInt("balance") - fee);
            callee.put("voice_income", callee.optInt("voice_income") + fee);
            store.insert("bills", new JSONObject().put("uid", caller.optString("uid")).put("title", "语音连麦")
                    .put("desc", callee.optString("nickname")).put("amount", -fee)
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
            voice.put("status", "ended").put("seconds", talked).put("fee", fee).put("ended_at", now)
                    .put("end_status", call.num("status", 0)).put("end_content", call.str("content"));
        }
        JSONObject reply = new JSONObject().put("status", 0);
        if ("ended".equals(voice.getString("status"))) {
            int talked = voice.getInt("seconds");
            reply.put("message", "通话结束，时长" + talked / 60 + "分" + talked % 60 + "秒");
        }
        return reply;
    }

    /** The pay area's recharge prices (yuan), each told as the minutes it buys at price (cents). */
    private static JSONArray payOptions(Store store, int price) {
        JSONObject recharge = store.object("price_config").optJSONObject("recharge");
        JSONArray items = recharge == null ? null : recharge.optJSONArray("items");
        JSONArray options = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = new JSONObject(items.getJSONObject(i).toString());
            options.put(item.put("index", i).put("explain", "约" + (int) (item.optDouble("price") * 100 / price) + "分钟"));
        }
        return options;
    }

    private static String rtcToken(String channel, String uid) {
        return "rtc-" + channel + "-" + uid + "-" + UUID.randomUUID();
    }
}
