// Backend replacement: the routes for start and main screens. Data: "app_config" (service_accid,
// settings, cb_list, dialog_info), "app_update" (the newest version), "action_popups" (scene, ...),
// "channel_events" (id, type, channel, total draws), "tarot_cards" (name, icon), "tarot_draws"
// (uid, event_id, card, date), "signs" (uid, date); users get "accid" (else their uid) and
// "nim_token" for the IM server. Coupons are the pay routes' "coupons", follows the message routes'
// "homepage_follows".
package com.evnozo.backend;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

class CoreRoutes {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("nim/account", call -> new JSONObject()
                .put("accid", store.object("app_config").optString("service_accid")));

        // The IM login is given out once per user and kept: the IM server holds on to the first token.
        server.route("nim/token", call -> nimLogin(call.requireUser()));
        server.route("nim/token/refresh", call -> nimLogin(call.requireUser()));

        server.route("user/by_accid", call -> {
            String accid = call.str("accid");
            List<JSONObject> found = store.filter("users", u -> accid.equals(u.optString("accid", u.optString("uid"))));
            if (found.isEmpty()) {
                throw new ApiError(404, "用户不存在");
            }
            return new JSONObject().put("uid", found.get(0).optString("uid"));
        });

        server.route("user/profile", call -> {
            String uid = call.str("uid");
            JSONObject user = uid.isEmpty() || "0".equals(uid) ? call.requireUser()
                    : store.require("users", "uid", uid, "用户不存在");
            return new JSONObject().put("name", user.optString("nickname")).put("avatar", user.optString("avatar"))
                    .put("user_tag", user.optString("user_tag")).put("user_label", user.optString("user_label"));
        });

        // The user's coupons, newest first: status 0 unused, 1 used; count of them from start.
        server.route("coupon/list", call -> {
            String uid = call.requireUser().optString("uid");
            boolean used = call.num("status", 0) == 1;
            List<JSONObject> mine = store.filter("coupons", c -> uid.equals(c.optString("uid")) && c.optBoolean("used") == used);
            Collections.reverse(mine);
            int start = Math.max(0, call.num("start", 0));
            int end = Math.min(mine.size(), start + Math.max(0, call.num("count", 10)));
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject c : mine.subList(Math.min(start, end), end)) {
                items.add(Store.pick(c, "id", "title", "amount"));
            }
            return new JSONObject().put("items", Store.array(items));
        });

        server.route("app/update", call -> Store.pick(store.object("app_update"), "version_code", "changes", "url", "packages"));

        server.route("config/app", call -> Store.pick(store.object("app_config"), "cb_list", "dialog_info", "settings"));

        server.route("action/popup", call -> {
            JSONObject popup = store.find("action_popups", "scene", call.str("scene"));
            return popup == null ? new JSONObject() : new JSONObject().put("popup",
                    Store.pick(popup, "id", "show_type", "width_ratio", "aspect_ratio", "image_url", "uri"));
        });

        server.route("notification/report", call -> {
            call.requireUser().put("last_notification_time", call.params.optLong("time"));
            return new JSONObject();
        });

        // The event of the app's channel, or of every channel (channel ""); {} when there is none.
        server.route("channel/event", call -> {
            String channel = call.str("channel");
            List<JSONObject> events = store.filter("channel_events",
                    e -> e.optString("channel").isEmpty() || channel.equals(e.optString("channel")));
            return events.isEmpty() ? new JSONObject() : Store.pick(events.get(0), "id", "type");
        });

        server.route("channel/status", call -> {
            JSONObject event = store.require("channel_events", "id", call.str("id"), "活动不存在");
            return new JSONObject().put("status", draws(store, call.requireUser(), event).isEmpty() ? "0" : "1");
        });

        // With a card, draws it (once a day, up to the event's total); the draws made so far.
        server.route("tarot/draw", call -> {
            JSONObject user = call.requireUser();
            JSONObject event = store.require("channel_events", "id", call.str("id"), "活动不存在");
            List<JSONObject> draws = draws(store, user, event);
            String card = call.str("card");
            if (!card.isEmpty()) {
                String today = LocalDate.now().toString();
                if (draws.stream().anyMatch(d -> today.equals(d.optString("date")))) {
                    throw new ApiError(409, "今天已经抽过了");
                }
                if (draws.size() >= event.optInt("total")) {
                    throw new ApiError(409, "抽牌次数已用完");
                }
                draws.add(store.insert("tarot_draws", new JSONObject().put("uid", user.optString("uid"))
                        .put("event_id", event.optString("id")).put("card", card).put("date", today)));
            }
            return new JSONObject().put("count", draws.size()).put("total", event.optInt("total"));
        });

        server.route("tarot/today", call -> {
            String uid = call.requireUser().optString("uid");
            String today = LocalDate.now().toString();
            List<JSONObject> drawn = store.filter("tarot_draws", d -> uid.equals(d.optString("uid")) && today.equals(d.optString("date")));
            JSONObject card = drawn.isEmpty() ? null : store.find("tarot_cards", "name", drawn.get(0).optString("card"));
            return new JSONObject().put("date", today).put("name", drawn.isEmpty() ? "" : drawn.get(0).optString("card"))
                    .put("icon", card == null ? "" : card.optString("icon"));
        });

        server.route("sign/info", call -> signInfo(store, call.requireUser()));

        server.route("sign/do", call -> {
            JSONObject user = call.requireUser();
            String today = LocalDate.now().toString();
            if (store.filter("signs", s -> user.optString("uid").equals(s.optString("uid")) && today.equals(s.optString("date"))).isEmpty()) {
                store.insert("signs", new JSONObject().put("uid", user.optString("uid")).put("date", today));
            }
            return signInfo(store, user);
        });

        // The users a user follows, page from 0.
        server.route("follow/list", call -> {
            String uid = call.str("uid").isEmpty() ? call.requireUser().optString("uid") : call.str("uid");
            List<JSONObject> users = new ArrayList<>();
            for (JSONObject f : store.filter("homepage_follows", f -> uid.equals(f.optString("uid")))) {
                JSONObject target = store.find("users", "uid", f.optString("target"));
                if (target != null) {
                    users.add(new JSONObject().put("id", target.optInt("uid")).put("nickname", target.optString("nickname"))
                            .put("avatar", target.optString("avatar")).put("level_icon", target.optString("level_icon"))
                            .put("followed", true));
                }
            }
            return new JSONObject().put("items", Store.page(users, call.num("page", 0) + 1, call.num("size", 10)));
        });
    }

    private static JSONObject nimLogin(JSONObject user) {
        if (!user.has("accid")) {
            user.put("accid", user.optString("uid"));
        }
        if (user.optString("nim_token").isEmpty()) {
            user.put("nim_token", UUID.randomUUID().toString());
        }
        return new JSONObject().put("accid", user.getString("accid")).put("token", user.getString("nim_token"));
    }

    private static List<JSONObject> draws(Store store, JSONObject user, JSONObject event) {
        return store.filter("tarot_draws", d -> user.optString("uid").equals(d.optString("uid"))
                && event.optString("id").equals(d.optString("event_id")));
    }

    /** status "1" when signed today; continuous_days, the days signed in a row up to today or yesterday. */
    private static JSONObject signInfo(Store store, JSONObject user) {
        List<String> dates = new ArrayList<>();
        for (JSONObject s : store.filter("signs", s -> user.optString("uid").equals(s.optString("uid")))) {
            dates.add(s.optString("date"));
        }
        LocalDate day = LocalDate.now();
        boolean signed = dates.contains(day.toString());
        if (!signed) {
            day = day.minusDays(1);
        }
        int run = 0;
        while (dates.contains(day.toString())) {
            run++;
            day = day.minusDays(1);
        }
        return new JSONObject().put("status", signed ? "1" : "0").put("continuous_days", run);
    }
}
