// Backend replacement: the routes for account and settings - codes sent to phones and an image
// captcha, logins and registration, passwords, profile and nickname, social bindings, email,
// certification, feedback and the care list.
package com.evnozo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

class AccountRoutes {

    /** Sends of a code to one phone allowed before an image code is asked for. */
    static final int FREE_SENDS = 3;
    static final int FEEDBACK_PAGE = 20;
    /** Login sns_type (ordinals of qq, weixin, sina) as binding types (Weibo 0, QQ 1, WeChat 3). */
    static final int[] SNS_BINDING_TYPES = {1, 3, 0};
    /** Digits 0-9 of the image code, 5x7 dots, one row of 5 bits a number. */
    static final int[][] GLYPHS = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}};

    static final Random RANDOM = new Random();

    static void register(BackendServer server) {
        Store store = server.store;

        // ---- codes ----
        server.route("code/sms", call -> {
            String area = call.str("area_code").replace("+", "");
            if (!area.isEmpty() && !area.equals("86")) {
                throw new ApiError(428, "该地区暂不支持短信验证码，请使用语音验证码");
            }
            return sendCode(store, call, "sms", true);
        });
        server.route("code/voice", call -> sendCode(store, call, "voice", false));
        server.route("code/image", call -> {
            String code = digits(5);
            String ticket = UUID.randomUUID().toString();
            store.insert("image_codes", new JSONObject().put("ticket", ticket).put("code", code).put("verified", false));
            return new JSONObject().put("ticket", ticket).put("length", code.length()).put("img", captcha(code));
        });
        server.route("code/image/verify", call -> {
            List<JSONObject> found = store.filter("image_codes",
                    r -> !r.optBoolean("verified") && r.optString("code").equals(call.str("code")));
            if (found.isEmpty()) {
                throw new ApiError(400, "图形验证码错误");
            }
            JSONObject record = found.get(found.size() - 1);
            record.put("verified", true);
            return new JSONObject().put("ticket", record.getString("ticket"));
        });

        // ---- logins and registration ----
        server.route("account/login_code", call -> {
            JSONObject code = checkCode(store, call.str("phone"), call.str("code"), call.str("ticket"));
            store.remove("auth_codes", r -> r == code);
            JSONObject user = store.find("users", "phone", call.str("phone"));
            boolean created = user == null;
            return loginReply(created ? newUser(store, call.str("phone")) : user, created);
        });
        server.route("account/login_sns", call -> {
            String phone = call.str("login");
            JSONObject code = checkCode(store, phone, call.str("code"), call.str("ticket"));
            int sns = call.num("sns_type", -1);
            if (sns < 0 || sns >= SNS_BINDING_TYPES.length || call.str("sns_id").isEmpty()) {
                throw new ApiError(400, "社交帐号信息不全");
            }
            int type = SNS_BINDING_TYPES[sns];
            JSONObject user = store.find("users", "phone", phone);
            holdBinding(store, user, type, call.str("sns_id"), "1".equals(call.str("force_connect")));
            store.remove("auth_codes", r -> r == code);
            boolean created = user == null;
            if (created) {
                user = newUser(store, phone);
            }
            putBinding(store, user, type, call.str("sns_id"), call.str("access_token"));
            return loginReply(user, created);
        });
        server.route("account/login_password", call -> {
            JSONObject user = store.require("users", "phone", call.str("phone"), "该手机号未注册");
            if (!user.has("password_hash") || !user.getString("password_hash").equals(hash(call.str("password")))) {
                throw new ApiError(400, "手机号或密码错误");
            }
            return loginReply(user, false);
        });
        server.route("account/register", call -> {
            JSONObject code = checkCode(store, call.str("phone"), call.str("code"), call.str("ticket"));
            if (call.str("password").length() < 6) {
                throw new ApiError(400, "密码长度少于6位");
            }
            JSONObject holder = store.find("users", "phone", call.str("phone"));
            if (holder != null && holder != call.user) {
                throw new ApiError(409, "该手机号已注册");
            }
            store.remove("auth_codes", r -> r == code);
            JSONObject user = call.user;
            if (user == null) {
                user = newUser(store, call.str("phone"));
                updateProfile(store, user, call.params.optJSONObject("profile"));
            }
            user.put("phone", call.str("phone")).put("password_hash", hash(call.str("password")));
            return new JSONObject().put("uid", user.getInt("uid")).put("token", user.getString("token"));
        });

        // ---- account ----
        server.route("account/info", call -> {
            JSONObject user = store.find("users", "token", call.str("token"));
            if (user == null || call.str("token").isEmpty()) {
                throw new ApiError(401, "登录已失效，请重新登录");
            }
            return loginReply(user, false);
        });
        server.route("account/status", call -> {
            JSONObject user = call.requireUser();
            if (!call.str("key").equals("password")) {
                throw new ApiError(400, "未知的状态：" + call.str("key"));
            }
            return new JSONObject().put("status", user.has("password_hash") ? 1 : 0);
        });
        server.route("account/password", call -> {
            JSONObject user = call.requireUser();
            if (user.has("password_hash") && !user.getString("password_hash").equals(hash(call.str("old_password")))) {
                throw new ApiError(400, "原密码错误");
            }
            if (call.str("password").trim().length() < 6) {
                throw new ApiError(400, "密码不能少于6位");
            }
            user.put("password_hash", hash(call.str("password")));
            return new JSONObject().put("status", 1);
        });
        server.route("account/certify_state", call ->
                new JSONObject().put("certify_state", call.requireUser().optString("certify_state", "0")));
        server.route("account/certify", call -> {
            JSONObject user = call.requireUser();
            if ("1".equals(user.optString("certify_state"))) {
                throw new ApiError(400, "已完成认证");
            }
            if (call.str("name").trim().isEmpty() || !call.str("id_number").matches("\\d{17}[\\dXx]")) {
                throw new ApiError(400, "姓名或身份证号有误");
            }
            user.put("certify_name", call.str("name").trim()).put("id_number", call.str("id_number")).put("certify_state", "1");
            return new JSONObject().put("certify_state", "1");
        });
        server.route("account/bind_phone", call -> {
            JSONObject user = call.requireUser();
            JSONObject code = checkCode(store, call.str("phone"), call.str("code"), call.str("ticket"));
            JSONObject holder = store.find("users", "phone", call.str("phone"));
            if (holder != null && holder != user) {
                throw new ApiError(409, "该手机号已被其他帐号绑定");
            }
            store.remove("auth_codes", r -> r == code);
            user.put("phone", call.str("phone"));
            return new JSONObject().put("phone", call.str("phone"));
        });
        server.route("account/email", call -> {
            JSONObject user = call.requireUser();
            String email = call.str("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ApiError(400, "邮箱格式不正确");
            }
            JSONObject holder = store.find("users", "email", email);
            if (holder != null && holder != user) {
                throw new ApiError(409, "该邮箱已被其他帐号绑定");
            }
            user.put("email", email).put("email_status", 0);
            store.remove("email_codes", r -> r.optInt("uid") == user.getInt("uid"));
            store.insert("email_codes", new JSONObject().put("uid", user.getInt("uid")).put("email", email).put("code", digits(6)));
            return new JSONObject().put("email", email).put("email_status", 0);
        });
        server.route("account/email/verify", call -> {
            JSONObject user = call.requireUser();
            List<JSONObject> found = store.filter("email_codes", r -> r.optInt("uid") == user.getInt("uid")
                    && r.optString("email").equals(user.optString("email")) && r.optString("code").equals(call.str("code")));
            if (found.isEmpty()) {
                throw new ApiError(400, "验证码错误");
            }
            store.remove("email_codes", r -> r.optInt("uid") == user.getInt("uid"));
            user.put("email_status", 1);
            return new JSONObject().put("email", user.optString("email")).put("email_status", 1);
        });
        server.route("account/subscribe_status", call ->
                new JSONObject().put("subscribe", call.requireUser().optInt("weixin_subscribe", 0)));

        // ---- social bindings ----
        server.route("account/bind", call -> {
            JSONObject user = call.requireUser();
            int type = call.num("type", -1);
            holdBinding(store, user, type, call.str("account"), call.params.optBoolean("force"));
            putBinding(store, user, type, call.str("account"), call.str("token"));
            return new JSONObject().put("bindings", user.getJSONArray("bindings"));
        });
        server.route("account/unbind", call -> {
            JSONObject user = call.requireUser();
            int type = call.num("type", -1);
            JSONArray bindings = user.optJSONArray("bindings");
            int count = bindings == null ? 0 : bindings.length();
            if (findBinding(user, type) < 0) {
                throw new ApiError(404, "未绑定该帐号");
            }
            boolean otherLogin = !user.optString("phone").isEmpty()
                    || (!user.optString("email").isEmpty() && user.optInt("email_status") == 1);
            if (!otherLogin && count == 1) {
                throw new ApiError(403, "解除绑定后将无法登录，请先绑定手机号");
            }
            bindings.remove(findBinding(user, type));
            return new JSONObject().put("bindings", bindings);
        });
        server.route("weixin/access_token", call -> {
            List<JSONObject> found = store.filter("sns_accounts",
                    r -> r.optInt("type") == 3 && !call.str("code").isEmpty() && r.optString("code").equals(call.str("code")));
            if (found.isEmpty()) {
                throw new ApiError(400, "微信授权码无效");
            }
            return new JSONObject().put("access_token", found.get(0).getString("access_token")).put("openid", found.get(0).getString("sns_id"));
        });
        server.route("weixin/userinfo", call -> remoteUser(store, call.str("openid"), call.str("access_token")));
        server.route("account/social_user", call -> remoteUser(store, call.str("sns_id"), call.str("token")));

        // ---- profile and nickname ----
        server.route("account/profile", call -> profile(call.requireUser()));
        server.route("account/homepage", call -> {
            JSONObject user = call.str("uid").isEmpty() ? call.requireUser()
                    : store.require("users", "uid", call.str("uid"), "用户不存在");
            return new JSONObject().put("name", user.optString("nickname")).put("avatar", user.optString("avatar"))
                    .put("user_tag", user.optString("user_tag")).put("user_label", user.optString("user_label"));
        });
        server.route("account/nickname/check", call -> {
            checkNickname(store, call.user, call.str("nickname"));
            return new JSONObject().put("available", 1);
        });
        server.route("account/nickname", call -> {
            JSONObject user = call.requireUser();
            checkNickname(store, user, call.str("nickname"));
            user.put("nickname", call.str("nickname").trim());
            return new JSONObject().put("msg", "昵称已保存").put("nickname", user.getString("nickname"));
        });
        server.route("account/profile/update", call -> {
            JSONObject user = call.requireUser();
            updateProfile(store, user, call.params.optJSONObject("profile"));
            return new JSONObject().put("profile", profile(user));
        });

        // ---- feedback and care list ----
        server.route("feedback/send", call -> {
            JSONObject user = call.requireUser();
            if (call.str("content").trim().isEmpty()) {
                throw new ApiError(400, "写点内容吧");
            }
            JSONObject feedback = store.insert("feedbacks", new JSONObject().put("uid", user.getInt("uid"))
                    .put("content", call.str("content")).put("reply", false).put("device", call.str("device"))
                    .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            return feedback;
        });
        server.route("feedback/list", call -> {
            int uid = call.requireUser().getInt("uid");
            long maxId = call.num("max_id", 0);
            long sinceId = call.num("since_id", 0);
            List<JSONObject> mine = store.filter("feedbacks", r -> r.optInt("uid") == uid
                    && (sinceId <= 0 || r.getLong("id") > sinceId) && (maxId <= 0 || r.getLong("id") < maxId));
            mine.sort((a, b) -> Long.compare(a.getLong("id"), b.getLong("id")));
            // Newer than since_id: the first ones after it; otherwise the last ones before max_id.
            List<JSONObject> page = sinceId > 0
                    ? mine.subList(0, Math.min(FEEDBACK_PAGE, mine.size()))
                    : mine.subList(Math.max(0, mine.size() - FEEDBACK_PAGE), mine.size());
            return new JSONObject().put("feedbacks", Store.array(page));
        });
        server.route("care/list", call -> {
            int uid = call.requireUser().getInt("uid");
            return new JSONObject().put("list", Store.array(store.filter("care_friends", r -> r.optInt("uid") == uid)));
        });
        server.route("care/add", call -> {
            JSONObject user = call.requireUser();
            JSONObject friend = call.params.optJSONObject("friend");
            if (friend == null || friend.optString("name").trim().isEmpty()) {
                throw new ApiError(400, "请输入名字");
            }
            friend.remove("id");
            return store.insert("care_friends", friend.put("uid", user.getInt("uid")));
        });
    }

    /** Makes a code of "length" digits (4-8, else 5) for the phone, in place of its last one; 429 past the free sends without an image code. */
    static JSONObject sendCode(Store store, Call call, String kind, boolean limited) {
        String phone = call.str("phone");
        if (!phone.matches("\\d{5,15}")) {
            throw new ApiError(400, "请输入正确手机号");
        }
        JSONObject last = store.find("auth_codes", "phone", phone);
        int sends = last == null ? 0 : last.optInt("sends");
        if (limited && sends >= FREE_SENDS) {
            JSONObject image = store.find("image_codes", "ticket", call.str("img_ticket"));
            if (image == null || !image.optBoolean("verified") || !image.optString("code").equals(call.str("img_code"))) {
                throw new ApiError(429, "发送过于频繁，请输入图形验证码");
            }
            store.remove("image_codes", r -> r == image);
            sends = 0;
        }
        int length = call.num("length", 5);
        String ticket = UUID.randomUUID().toString();
        store.remove("auth_codes", r -> r.optString("phone").equals(phone));
        store.insert("auth_codes", new JSONObject().put("phone", phone).put("kind", kind).put("ticket", ticket)
                .put("code", digits(length >= 4 && length <= 8 ? length : 5)).put("sends", sends + 1));
        return new JSONObject().put("ticket", ticket);
    }

    /** The phone's code record when code and ticket match it (not used up: the caller removes it on success). */
    static JSONObject checkCode(Store store, String phone, String code, String ticket) {
        JSONObject record = ticket.isEmpty() ? null : store.find("auth_codes", "ticket", ticket);
        if (record == null || !record.optString("phone").equals(phone)) {
            throw new ApiError(400, "请先获取验证码");
        }
        if (!record.optString("code").equals(code)) {
            throw new ApiError(400, "验证码错误");
        }
        return record;
    }

    /** A social account held by a user other than owner answers 409, unless force moves it to owner. */
    static void holdBinding(Store store, JSONObject owner, int type, String account, boolean force) {
        if (account.isEmpty()) {
            throw new ApiError(400, "帐号信息不全");
        }
        for (JSONObject other : store.filter("users", u -> findBinding(u, type, account) >= 0)) {
            if (other == owner) {
                continue;
            }
            if (!force) {
                throw new ApiError(409, "该帐号已绑定其他用户，是否改为绑定当前帐号？");
            }
            other.getJSONArray("bindings").remove(findBinding(other, type, account));
        }
    }

    /** Sets the user's binding of type (one a type), with the social account's nickname when known. */
    static void putBinding(Store store, JSONObject user, int type, String account, String token) {
        if (!user.has("bindings")) {
            user.put("bindings", new JSONArray());
        }
        int old = findBinding(user, type);
        if (old >= 0) {
            user.getJSONArray("bindings").remove(old);
        }
        JSONObject sns = store.find("sns_accounts", "sns_id", account);
        user.getJSONArray("bindings").put(new JSONObject().put("type", type).put("account", account)
                .put("token", token).put("nickname", sns == null ? "" : sns.optString("nickname")));
    }

    static int findBinding(JSONObject user, int type) {
        return findBinding(user, type, null);
    }

    /** Index of the user's binding of type (and account, unless null), or -1. */
    static int findBinding(JSONObject user, int type, String account) {
        JSONArray bindings = user.optJSONArray("bindings");
        for (int i = 0; bindings != null && i < bindings.length(); i++) {
            JSONObject b = bindings.getJSONObject(i);
            if (b.optInt("type", -1) == type && (account == null || account.equals(b.optString("account")))) {
                return i;
            }
        }
        return -1;
    }

    static JSONObject remoteUser(Store store, String snsId, String token) {
        JSONObject sns = snsId.isEmpty() ? null : store.find("sns_accounts", "sns_id", snsId);
        if (sns == null || !sns.optString("access_token").equals(token)) {
            throw new ApiError(404, "未找到该社交帐号");
        }
        return Store.pick(sns, "avatar", "name", "nickname", "gender");
    }

    /** A nickname another user has is refused. */
    static void checkNickname(Store store, JSONObject user, String nickname) {
        String name = nickname.trim();
        if (name.isEmpty()) {
            throw new ApiError(400, "昵称不能为空");
        }
        if (!store.filter("users", u -> u != user && name.equals(u.optString("nickname"))).isEmpty()) {
            throw new ApiError(400, "该昵称已被使用");
        }
    }

    /** Takes name, gender, avatar, birthday and a non-empty (free) nickname of a posted profile. */
    static void updateProfile(Store store, JSONObject user, JSONObject posted) {
        if (posted == null) {
            return;
        }
        if (!posted.optString("nickname").trim().isEmpty()) {
            checkNickname(store, user, posted.getString("nickname"));
            user.put("nickname", posted.getString("nickname").trim());
        }
        for (String key : new String[]{"name", "gender", "avatar", "birthday"}) {
            if (posted.has(key)) {
                user.put(key, posted.get(key));
            }
        }
    }

    static JSONObject profile(JSONObject user) {
        JSONObject birthday = user.optJSONObject("birthday");
        int gender = user.optInt("gender", -1);
        boolean complete = !user.optString("nickname").isEmpty() && (gender == 0 || gender == 1)
                && birthday != null && birthday.optInt("year") > 0;
        JSONObject profile = Store.pick(user, "name", "nickname", "avatar", "birthday");
        return profile.put("gender", gender).put("complete", complete);
    }

    static JSONObject account(JSONObject user) {
        JSONObject account = Store.pick(user, "uid", "token", "phone", "email", "email_status");
        return account.put("bindings", user.optJSONArray("bindings") == null ? new JSONArray() : user.getJSONArray("bindings"));
    }

    /** Account, state (status 1 sends the user to url first), token and profile of a login. */
    static JSONObject loginReply(JSONObject user, boolean created) {
        JSONObject state = Store.pick(user, "uid", "url").put("status", user.optInt("status", 0));
        return new JSONObject().put("account", account(user)).put("user", state).put("new_user", created)
                .put("profile", profile(user)).put("token", user.getString("token"));
    }

    /** A user with the phone, a fresh token and the next uid. */
    static JSONObject newUser(Store store, String phone) {
        int uid = 20000;
        for (JSONObject u : store.filter("users", u -> true)) {
            uid = Math.max(uid, u.optInt("uid"));
        }
        return store.insert("users", new JSONObject().put("uid", uid + 1).put("id", uid + 1)
                .put("token", UUID.randomUUID().toString().replace("-", "")).put("phone", phone)
                .put("nickname", "").put("avatar", "").put("bindings", new JSONArray()));
    }

    static String digits(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digits drawn as a PNG (4 pixels a dot, with scattered noise), base64. */
    static String captcha(String code) {
        int scale = 4;
        BufferedImage image = new BufferedImage(code.length() * 6 * scale + scale, 9 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, RANDOM.nextInt(12) == 0 ? 0xBBBBBB : 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            int[] glyph = GLYPHS[code.charAt(i) - '0'];
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((glyph[row] >> (4 - col) & 1) == 0) {
                        continue;
                    }
                    for (int dx = 0; dx < scale; dx++) {
                        for (int dy = 0; dy < scale; dy++) {
                            image.setRGB((i * 6 + col + 1) * scale + dx, (row + 1) * scale + dy, 0x3355AA);
                        }
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
