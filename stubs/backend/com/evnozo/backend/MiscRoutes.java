// Backend replacement: the routes for cards, festivals, tools and the older main screen.
package com.evnozo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

class MiscRoutes {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("card/list", call -> {
            JSONArray cards = new JSONArray();
            for (JSONObject card : store.filter("cards", c -> true)) {
                cards.put(Store.pick(card, "title", "url"));
            }
            return new JSONObject().put("cards", cards);
        });

        // Each festival at its next date from today, soonest first, with the days left in date_text and
        // a link to its detail page.
        server.route("festival/list", call -> {
            LocalDate today = LocalDate.now();
            List<JSONObject> festivals = new ArrayList<>();
            for (JSONObject f : store.filter("festivals", f -> true)) {
                LocalDate date = today.withMonth(f.getInt("month")).withDayOfMonth(f.getInt("day"));
                if (date.isBefore(today)) {
                    date = date.plusYears(1);
                }
                long days = ChronoUnit.DAYS.between(today, date);
                String dayLabel = date.getMonthValue() + "月" + date.getDayOfMonth() + "日";
                JSONObject intent = new JSONObject().put("days", days).put("label", f.getString("name")).put("dayLabel", dayLabel);
                festivals.add(Store.pick(f, "icon", "name", "count")
                        .put("days", days)
                        .put("link", "interlocution://festival?intent=" + URLEncoder.encode(intent.toString(), StandardCharsets.UTF_8))
                        .put("date_text", dayLabel + " · " + (days == 0 ? "今天" : "还有" + days + "天")));
            }
            festivals.sort((a, b) -> Long.compare(a.getLong("days"), b.getLong("days")));
            return new JSONObject().put("festivals", Store.array(festivals));
        });

        // The user's reading for the event: one reading and three lucky hours, fixed per user and event.
        server.route("lucky/detail", call -> {
            JSONObject user = call.requireUser();
            JSONArray readings = store.list("lucky_readings");
            JSONArray hours = store.list("lucky_times");
            if (readings.length() == 0) {
                throw new ApiError(404, "暂无运势");
            }
            int seed = Math.abs((user.optString("uid") + "/" + call.str("channel") + "/" + call.str("event")).hashCode());
            JSONObject reading = readings.getJSONObject(seed % readings.length());
            JSONArray times = new JSONArray();
            for (int i = 0; i < Math.min(3, hours.length()); i++) {
                times.put(hours.getJSONObject((seed + i * 5) % hours.length()));
            }
            return Store.pick(reading, "keyword", "keywords", "jiyu", "words")
                    .put("name", user.optString("nickname"))
                    .put("avatar_url", user.optString("avatar"))
                    .put("times", times);
        });

        // The free coupon for a tarot share: once per user; a second request gets status 1.
        server.route("coupon/share_free", call -> {
            String uid = call.requireUser().optString("uid");
            if (store.find("coupon_share_claims", "uid", uid) != null) {
                return new JSONObject().put("status", 1).put("msg", "你已经领过分享免费券了");
            }
            store.insert("coupon_share_claims", new JSONObject().put("uid", uid));
            JSONObject coupon = store.insert("coupons", new JSONObject().put("uid", uid)
                    .put("title", "免费提问券").put("amount", 990).put("source", "tarot_share"));
            return new JSONObject().put("status", 0).put("msg", "分享成功，免费提问券已放入钱包")
                    .put("coupon_id", coupon.get("id"));
        });
    }
}
