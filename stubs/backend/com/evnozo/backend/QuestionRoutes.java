// Backend replacement: the routes for questions and answers - question feeds and pages, a
// question's detail, answers and master recommendation, ratings, the reply lists of masters, the
// latest answered posts, banners and voice introductions.
package com.evnozo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class QuestionRoutes {

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("question/list", call -> {
            long mid = id(call.str("mid_post_id"), Long.MAX_VALUE);
            return feed(store, q -> id(q) < mid, call.num("size", 10));
        });
        server.route("question/new", call -> {
            long first = id(call.str("first_post_id"), 0);
            return feed(store, q -> id(q) > first, call.num("size", 10));
        });
        server.route("question/mine", call -> {
            String uid = call.requireUser().optString("uid");
            String status = call.str("status");
            List<JSONObject> mine = newestFirst(store.filter("questions", q -> uid.equals(q.optString("uid"))
                    && (status.isEmpty() || status.equals(answersOf(store, q).isEmpty() ? "open" : "answered"))));
            JSONArray items = new JSONArray();
            for (Object q : Store.page(mine, call.num("page", 0) + 1, call.num("size", 10))) {
                items.put(questionItem(store, (JSONObject) q));
            }
            return new JSONObject().put("items", items).put("interval", interval(store));
        });
        server.route("question/detail", call -> {
            JSONObject q = question(store, call.str("post_id"));
            int paid = 0;
            for (JSONObject a : answersOf(store, q)) {
                paid += a.optInt("reward");
            }
            return Store.pick(q, "uid", "show_recommend", "from", "title", "date", "price", "avatar", "type")
                    .put("post_id", q.optString("id"))
                    .put("images", q.optJSONArray("images") == null ? new JSONArray() : q.getJSONArray("images"))
                    .put("balance", Math.max(0, q.optInt("price") - paid));
        });
        server.route("question/post", call -> {
            JSONObject user = call.requireUser();
            String content = call.str("content").trim();
            if (content.isEmpty()) {
                throw new ApiError(400, "请输入问题");
            }
            JSONObject q = store.insert("questions", new JSONObject().put("id", String.valueOf(store.newId()))
                    .put("uid", user.optString("uid")).put("avatar", user.optString("avatar")).put("title", content)
                    .put("label", "免费").put("price", 0).put("date", now()).put("type", "normal").put("show_recommend", true));
            return new JSONObject().put("post_id", q.getString("id"));
        });
        server.route("question/recommend", call -> recommend(store, question(store, call.str("post_id"))));

        server.route("answer/list", call -> {
            String postId = call.str("post_id");
            String uid = call.str("uid");
            String type = call.str("type");
            long cursor = id(call.str("cursor"), 0);
            List<JSONObject> found = store.filter("answers", a -> postId.equals(a.optString("post_id")) && id(a) > cursor
                    && (uid.isEmpty() || uid.equals(a.optString("uid")))
                    && (type.isEmpty() || type.equals(a.optString("audio_url").isEmpty() ? "text" : "audio")));
            found.sort(Comparator.comparingLong(QuestionRoutes::id));
            return new JSONObject().put("list", answerItems(store, Store.page(found, 1, id(call.str("size"), 10L).intValue())));
        });
        server.route("answer/mine", call -> {
            String uid = call.str("uid").isEmpty() ? call.requireUser().optString("uid") : call.str("uid");
            List<JSONObject> mine = newestFirst(store.filter("answers", a -> uid.equals(a.optString("uid"))));
            return new JSONObject().put("data", answerItems(store, Store.page(mine, call.num("page", 0) + 1, call.num("size", 10))));
        });
        server.route("answer/mark", call -> {
            String uid = call.requireUser().optString("uid");
            JSONObject answer = store.require("answers", "id", call.str("answer_id"), "解答不存在");
            if (!uid.equals(question(store, answer.optString("post_id")).optString("uid"))) {
                throw new ApiError(403, "只有提问者可以评价");
            }
            int star = call.num("star", 0);
            if (star < 1 || star > 5) {
                throw new ApiError(400, "请选择星级");
            }
            if (answer.optInt("star") > 0) {
                throw new ApiError(409, "已经评价过了");
            }
            JSONArray marks = new JSONArray();
            for (String mark : call.str("marks").split(",")) {
                if (!mark.trim().isEmpty()) {
                    marks.put(mark.trim());
                }
            }
            answer.put("star", star).put("marks", marks);
            return new JSONObject().put("star", star);
        });

        server.route("reply/pending", call -> {
            String uid = call.requireUser().optString("uid");
            return replies(store, call, q -> !uid.equals(q.optString("uid")) && q.optString("master_uid").isEmpty()
                    && !answeredBy(store, q, uid));
        });
        server.route("reply/asked", call -> {
            String uid = call.requireUser().optString("uid");
            return replies(store, call, q -> uid.equals(q.optString("master_uid")) && !answeredBy(store, q, uid));
        });

        server.route("post/types", call -> new JSONObject().put("types", store.list("post_types")));
        server.route("post/latest", call -> {
            long last = id(call.str("last_id"), Long.MAX_VALUE);
            int type = call.num("type", 0);
            List<JSONObject> posts = newestFirst(store.filter("answers", a -> id(a) < last
                    && (type == 0 || question(store, a.optString("post_id")).optInt("post_type") == type)));
            return new JSONObject().put("posts", answerItems(store, Store.page(posts, 1, call.num("size", 10))));
        });

        server.route("banner/list", call -> {
            String place = call.str("place");
            String channel = call.str("channel_type");
            JSONArray banners = new JSONArray();
            double ratio = 0;
            for (JSONObject b : store.filter("banners", b -> place.equals(b.optString("place"))
                    && (b.optString("channel_type").isEmpty() || b.optString("channel_type").equals(channel)))) {
                if (banners.length() == 0 && b.optInt("width") > 0) {
                    ratio = b.optDouble("height") / b.optInt("width");
                }
                banners.put(Store.pick(b, "image", "link"));
            }
            return new JSONObject().put("banners", banners).put("ratio", ratio);
        });

        server.route("voice_intro/get", call -> {
            JSONObject intro = store.find("voice_intros", "uid", call.requireUser().optString("uid"));
            return intro == null ? new JSONObject().put("audio_url", "").put("duration", 0) : Store.pick(intro, "audio_url", "duration");
        });
        server.route("voice_intro/save", call -> {
            String uid = call.requireUser().optString("uid");
            if (call.str("audio").isEmpty() || call.num("duration", 0) <= 0) {
                throw new ApiError(400, "请先录音");
            }
            store.remove("voice_intros", r -> uid.equals(r.optString("uid")));
            JSONObject intro = store.insert("voice_intros", new JSONObject().put("uid", uid)
                    .put("audio_url", "data:audio/mp4;base64," + call.str("audio")).put("duration", call.num("duration", 0)));
            return Store.pick(intro, "audio_url", "duration");
        });
    }

    /** Questions passing test, newest first, size of them, as a QuestionListResponse. */
    private static JSONObject feed(Store store, Predicate<JSONObject> test, int size) {
        JSONArray items = new JSONArray();
        for (Object q : Store.page(newestFirst(store.filter("questions", test)), 1, size)) {
            items.put(questionItem(store, (JSONObject) q));
        }
        return new JSONObject().put("items", items).put("interval", interval(store));
    }

    private static JSONObject replies(Store store, Call call, Predicate<JSONObject> test) {
        JSONArray data = new JSONArray();
        for (Object o : Store.page(newestFirst(store.filter("questions", test)), call.num("page", 0) + 1, call.num("size", 10))) {
            JSONObject q = (JSONObject) o;
            JSONObject asker = store.find("users", "uid", q.optString("uid"));
            data.put(Store.pick(q, "id", "avatar", "price", "date").put("content", q.optString("title"))
                    .put("nickname", asker == null ? "匿名用户" : asker.optString("nickname")));
        }
        return new JSONObject().put("data", data);
    }

    private static JSONObject recommend(Store store, JSONObject q) {
        List<JSONObject> masters = store.filter("masters", m -> !answeredBy(store, q, m.optString("uid")));
        if (masters.isEmpty()) {
            masters = store.filter("masters", m -> true);
        }
        if (masters.isEmpty()) {
            throw new ApiError(404, "暂无推荐");
        }
        masters.sort(Comparator.comparingInt((JSONObject m) -> m.optInt("fans")).reversed());
        JSONObject master = masters.get(0);
        String uid = master.optString("uid");
        List<JSONObject> answers = store.filter("answers", a -> uid.equals(a.optString("uid")));
        int rated = 0;
        int good = 0;
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JSONObject a : answers) {
            if (a.optInt("star") > 0) {
                rated++;
                good += a.optInt("star") >= 4 ? 1 : 0;
            }
            JSONArray marks = a.optJSONArray("marks");
            for (int i = 0; marks != null && i < marks.length(); i++) {
                counts.merge(marks.getString(i), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        JSONArray marks = new JSONArray();
        for (Map.Entry<String, Integer> e : sorted) {
            marks.put(new JSONObject().put("name", e.getKey()).put("count", e.getValue()));
        }
        JSONObject reply = Store.pick(master, "uid", "avatar", "recommend", "fans", "link_mic_stats", "left_action", "right_action")
                .put("name", master.optString("nickname"))
                .put("answer_stats", new JSONObject().put("count", answers.size())
                        .put("good_rate", rated == 0 ? 0 : Math.round(100f * good / rated)).put("marks", marks));
        JSONObject intro = store.find("voice_intros", "uid", uid);
        if (intro != null) {
            reply.put("audio_stats", Store.pick(intro, "audio_url", "duration").put("marks", marks));
        }
        // a call link from the question's detail names the question to the call screen
        JSONObject left = master.optJSONObject("left_action");
        String voice = "interlocution://voice?intent=";
        if (left != null && left.optString("link").startsWith(voice)) {
            JSONObject intent = new JSONObject(left.getString("link").substring(voice.length())).put("postId", q.optString("id"));
            reply.put("left_action", new JSONObject(left.toString()).put("link", voice + intent));
        }
        return reply;
    }

    private static JSONObject questionItem(Store store, JSONObject q) {
        return Store.pick(q, "date", "label", "price", "avatar").put("post_id", q.optString("id"))
                .put("content", q.optString("title")).put("answer_count", answersOf(store, q).size());
    }

    private static JSONArray answerItems(Store store, JSONArray answers) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            JSONObject who = store.find("masters", "uid", a.optString("uid"));
            if (who == null) {
                who = store.find("users", "uid", a.optString("uid"));
            }
            out.put(Store.pick(a, "id", "post_id", "uid", "content", "audio_url", "duration", "date", "star")
                    .put("nickname", who == null ? "" : who.optString("nickname"))
                    .put("avatar", who == null ? "" : who.optString("avatar"))
                    .put("title", question(store, a.optString("post_id")).optString("title")));
        }
        return out;
    }

    private static JSONObject question(Store store, String postId) {
        return store.require("questions", "id", postId, "问题不存在");
    }

    private static List<JSONObject> answersOf(Store store, JSONObject q) {
        return store.filter("answers", a -> q.optString("id").equals(a.optString("post_id")));
    }

    private static boolean answeredBy(Store store, JSONObject q, String uid) {
        return answersOf(store, q).stream().anyMatch(a -> uid.equals(a.optString("uid")));
    }

    private static int interval(Store store) {
        return store.object("question_config").optInt("interval", 60);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> records) {
        records.sort(Comparator.comparingLong((JSONObject r) -> id(r)).reversed());
        return records;
    }

    private static long id(JSONObject record) {
        return id(record.optString("id"), 0);
    }

    private static Long id(String text, long fallback) {
        try {
            return text == null || text.isEmpty() ? fallback : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
