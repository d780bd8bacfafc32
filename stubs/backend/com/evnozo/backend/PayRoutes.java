// Backend replacement: the routes for pay and wallet. An order ("orders": kind ask, recharge or
// master; price in fen; status 0 unpaid, 5 paid, -1 cancelled) is paid from the user record's
// "balance" (fen) by wallet/pay, or by an outside payment whose provider reports it to pay/notify.
// Every payment and top-up leaves a bill ("bills", amount in fen, signed). Coupons ("coupons":
// uid, title, amount in fen; scope "master" for master services, else a free-question coupon) are
// used up by the order they pay for. Google Play purchases are credited only when
// "google_purchases" (what Play knows of) holds their token, once.
package com.evnozo.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class PayRoutes {

    static final int UNPAID = 0;
    static final int PAID = 5;
    static final int CANCELLED = -1;
    private static final String HOST = "https://api.service.example/";

    static void register(BackendServer server) {
        Store store = server.store;

        server.route("pay/alipay", call -> {
            JSONObject order = unpaid(store, call);
            return new JSONObject().put("param", "out_trade_no=" + order.get("id") + "&total_amount=" + yuan(order.getInt("price"))
                    + "&subject=" + order.optString("title"));
        });
        server.route("pay/order", call -> {
            JSONObject order = unpaid(store, call);
            return new JSONObject().put("param", "tn" + order.get("id") + "t" + call.num("pay_type", 0));
        });
        server.route("pay/wechat/h5", call -> new JSONObject().put("url", h5Url(unpaid(store, call))));
        server.route("pay/wechat/page", call -> {
            JSONObject order = store.require("orders", "h5_url", call.str("url"), "支付页面不存在");
            return new JSONObject().put("redirect", "weixin://wap/pay?prepayid=wx" + order.get("id"));
        });
        server.route("pay/vas", call -> vasTrade(unpaid(store, call)));
        server.route("pay/web", call -> new JSONObject().put("url", HOST + "pay/web/page?order_id=" + unpaid(store, call).get("id")));
        // The payment provider's word that an order was paid outside the app.
        server.route("pay/notify", call -> {
            JSONObject order = store.require("orders", "id", call.str("order_id"), "订单不存在");
            if (order.getInt("status") == UNPAID) {
                JSONObject user = store.require("users", "uid", order.getString("uid"), "用户不存在");
                markPaid(store, user, order, call.num("pay_type", 0));
            }
            return new JSONObject().put("status", "0");
        });

        server.route("order/detail", call -> {
            JSONObject order = order(store, call);
            return new JSONObject().put("status", order.getInt("status")).put("price", order.getInt("price") / 100.0)
                    .put("price_text", "¥" + yuan(order.getInt("price")));
        });

        server.route("pay/prices", call -> {
            JSONObject config = store.object("price_config").optJSONObject(call.str("scene"));
            if (config == null) {
                throw new ApiError(404, "没有价格配置");
            }
            JSONArray items = new JSONArray();
            if ("ask".equals(call.str("scene")) && call.user != null) {
                List<JSONObject> coupons = coupons(store, call.uid(), false);
                if (!coupons.isEmpty()) {
                    items.put(new JSONObject().put("coupon_id", String.valueOf(coupons.get(0).get("id")))
                            .put("explain", "剩余" + coupons.size() + "张").put("selected", true));
                }
            }
            JSONArray prices = config.optJSONArray("items");
            for (int i = 0; prices != null && i < prices.length(); i++) {
                JSONObject item = new JSONObject(prices.getJSONObject(i).toString());
                items.put(item.put("index", items.length()).put("selected", items.length() == 0));
            }
            return new JSONObject().put("notice", config.optString("notice")).put("items", items);
        });

        server.route("pay/types", call -> {
            JSONObject user = call.requireUser();
            JSONArray items = new JSONArray();
            for (JSONObject type : store.filter("pay_types", t -> contains(t.optJSONArray("scenes"), call.str("item_id")))) {
                JSONObject item = new JSONObject().put("payType", type.getInt("pay_type")).put("name", type.optString("name"))
                        .put("icon", type.optString("icon"));
                if (type.getInt("pay_type") == 28) {
                    item.put("amount", user.optInt("balance"));
                }
                items.put(item);
            }
            return new JSONObject().put("items", items);
        });

        server.route("wallet/recharge", call -> {
            JSONObject user = call.requireUser();
            int payType = call.num("pay_type", 0);
            int price = (int) Math.round(call.params.optDouble("amount", 0) * 100);
            if (price <= 0) {
                throw new ApiError(400, "充值金额不正确");
            }
            JSONObject order = newOrder(store, user, "recharge", price, "钱包充值");
            JSONObject reply = payType == 38 ? vasTrade(order) : new JSONObject();
            if (payType == 100) {
                reply.put("url", h5Url(order));
            } else if (payType == 12) {
                reply.put("param", "out_trade_no=" + order.get("id") + "&total_amount=" + yuan(price) + "&subject=钱包充值");
            } else if (payType == 39) {
                reply.put("url", HOST + "pay/web/page?order_id=" + order.get("id"));
            } else if (payType != 38) {
                throw new ApiError(400, "不支持的支付方式");
            }
            return reply.put("order_id", String.valueOf(order.get("id")));
        });

        server.route("wallet/balance", call -> {
            int balance = call.requireUser().optInt("balance");
            return new JSONObject().put("balance", balance / 100.0).put("amount", balance);
        });

        server.route("wallet/pay", call -> {
            JSONObject user = call.requireUser();
            JSONObject order = unpaid(store, call);
            if (order.getInt("price") > user.optInt("balance")) {
                throw new ApiError(402, "余额不足，请先充值");
            }
            user.put("balance", user.optInt("balance") - order.getInt("price"));
            markPaid(store, user, order, 28);
            return new JSONObject().put("status", "0").put("balance", user.optInt("balance") / 100.0);
        });

        server.route("wallet/codes", call -> {
            String uid = call.requireUser().optString("uid");
            JSONArray list = new JSONArray();
            for (Object o : Store.page(store.filter("wallet_codes", c -> uid.equals(c.optString("uid"))), call.num("page", 0) + 1, call.num("size", 20))) {
                JSONObject code = (JSONObject) o;
                boolean used = code.optBoolean("used");
                list.put(Store.pick(code, "code", "time", "price").put("copyable", !used).put("action", used ? "已使用" : "复制"));
            }
            return new JSONObject().put("list", list);
        });

        server.route("wallet/bills", call -> {
            String uid = call.requireUser().optString("uid");
            List<JSONObject> bills = store.filter("bills", b -> uid.equals(b.optString("uid")));
            bills.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
            JSONArray list = new JSONArray();
            for (Object o : Store.page(bills, call.num("page", 0) + 1, call.num("size", 20))) {
                JSONObject bill = (JSONObject) o;
                int amount = bill.getInt("amount");
                list.put(Store.pick(bill, "title", "desc", "time").put("price", (amount >= 0 ? "+" : "-") + yuan(Math.abs(amount))));
            }
            return new JSONObject().put("list", list);
        });

        server.route("master/coupons", call -> {
            JSONObject service = store.require("master_services", "id", call.str("service_id"), "服务不存在");
            List<JSONObject> mine = coupons(store, call.requireUser().optString("uid"), true);
            JSONArray usable = new JSONArray();
            for (JSONObject coupon : mine) {
                if (coupon.optInt("amount") < service.getInt("price")) {
                    usable.put(coupon);
                }
            }
            return new JSONObject().put("coupons", Store.array(mine)).put("usable_coupons", usable)
                    .put("use_coupon", usable.length() > 0);
        });

        server.route("master/order/submit", call -> {
            JSONObject user = call.requireUser();
            JSONObject service = store.require("master_services", "id", call.str("service_id"), "服务不存在");
            int price = service.getInt("price");
            JSONObject coupon = null;
            if (!call.str("coupon_id").isEmpty()) {
                coupon = coupon(store, user, call.str("coupon_id"), true);
                if (coupon.optInt("amount") >= price) {
                    throw new ApiError(400, "该优惠券不可用于此服务");
                }
                price -= coupon.optInt("amount");
            }
            JSONObject order = newOrder(store, user, "master", price, service.optString("name"))
                    .put("service_id", service.get("id")).put("source", call.str("source"))
                    .put("original_price", service.getInt("price"));
            if (coupon != null) {
                coupon.put("used", true);
                order.put("coupon_id", coupon.get("id")).put("coupon_name", coupon.optString("title"))
                        .put("coupon_amount", coupon.optInt("amount"));
            }
            return new JSONObject().put("order_id", String.valueOf(order.get("id")));
        });

        server.route("master/order/detail", call -> {
            JSONObject order = order(store, call);
            JSONObject service = store.require("master_services", "id", order.get("service_id"), "服务不存在");
            JSONObject master = store.require("users", "uid", service.get("master_uid"), "大师不存在");
            int status = order.getInt("status");
            return new JSONObject().put("status", status == PAID ? 1 : status == CANCELLED ? 5 : 0)
                    .put("im_id", master.optString("accid", master.optString("uid")))
                    .put("name", master.optString("nickname")).put("avatar", master.optString("avatar"))
                    .put("service_name", service.optString("name")).put("create_time", order.optString("time"))
                    .put("pay_price", order.getInt("price")).put("original_price", order.getInt("original_price"))
                    .put("coupon_amount", order.optInt("coupon_amount")).put("coupon_name", order.optString("coupon_name"))
                    .put("descriptions", service.optJSONArray("descriptions"));
        });

        server.route("master/order/cancel", call -> {
            JSONObject order = order(store, call);
            if (order.getInt("status") == PAID) {
                return new JSONObject().put("status", "1").put("msg", "订单已支付，不能取消");
            }
            if (order.getInt("status") == UNPAID) {
                order.put("status", CANCELLED);
                JSONObject coupon = store.find("coupons", "id", order.opt("coupon_id"));
                if (coupon != null) {
                    coupon.put("used", false);
                }
            }
            return new JSONObject().put("status", "0");
        });

        server.route("invoice/config", call -> {
            JSONObject config = store.find("invoice_configs", "product_id", call.str("product_id"));
            if (config == null) {
                config = store.require("invoice_configs", "product_id", "default", "没有发票配置");
            }
            return new JSONObject().put("items", config.getJSONArray("items"));
        });

        server.route("wallet/google/recharge", call -> {
            JSONObject user = call.requireUser();
            JSONObject purchase = new JSONObject(call.str("purchase").isEmpty() ? "{}" : call.str("purchase"));
            JSONObject known = store.find("google_purchases", "purchase_token", purchase.optString("purchaseToken"));
            if (known == null || !known.optString("product_id").equals(purchase.optString("productId"))) {
                return new JSONObject().put("result", "invalid").put("msg", "无效的购买");
            }
            if (known.has("credited_to")) {
                boolean mine = known.optString("credited_to").equals(user.optString("uid"));
                return new JSONObject().put("result", mine ? "success" : "invalid").put("msg", mine ? "已到账" : "无效的购买");
            }
            JSONObject product = store.require("diamonds", "product_id", known.optString("product_id"), "商品不存在");
            int amount = product.getInt("num") * 100;
            known.put("credited_to", user.optString("uid"));
            user.put("balance", user.optInt("balance") + amount);
            bill(store, user, "钱包充值", "Google Play " + product.getInt("num") + "钻石", amount);
            return new JSONObject().put("result", "recharged").put("msg", "充值成功");
        });

        server.route("ask/order", call -> {
            JSONObject user = call.requireUser();
            JSONObject question = store.require("questions", "id", call.str("post_id"), "问题不存在");
            if (!question.optString("uid").equals(user.optString("uid"))) {
                throw new ApiError(403, "不能为别人的问题下单");
            }
            JSONObject order;
            if (!call.str("coupon_id").isEmpty()) {
                JSONObject coupon = coupon(store, user, call.str("coupon_id"), false).put("used", true);
                order = newOrder(store, user, "ask", 0, "免费提问").put("status", PAID).put("coupon_id", coupon.get("id"));
            } else {
                int price = (int) Math.round(call.params.optDouble("price", 0));
                if (price <= 0) {
                    throw new ApiError(400, "请选择悬赏金额");
                }
                order = newOrder(store, user, "ask", price, "悬赏提问");
                question.put("price", price);
            }
            order.put("post_id", question.get("id")).put("from_tarot", call.params.optBoolean("from_tarot"));
            return new JSONObject().put("order_id", String.valueOf(order.get("id")));
        });

        server.route("coupon/tasks", call -> {
            String uid = call.requireUser().optString("uid");
            JSONObject config = store.object("coupon_config");
            JSONArray tasks = new JSONArray();
            for (JSONObject task : store.filter("coupon_tasks", t -> true)) {
                boolean done = !store.filter("coupon_task_done", d -> uid.equals(d.optString("uid"))
                        && d.optString("task_id").equals(task.optString("id"))).isEmpty();
                tasks.put(Store.pick(task, "title", "desc", "link").put("done", done));
            }
            return new JSONObject().put("count", coupons(store, uid, false).size()).put("tasks", tasks)
                    .put("rule_url", config.optString("rule_url")).put("share_url", config.optString("share_url"));
        });

        server.route("payment/diamonds", call -> new JSONObject().put("items", store.list("diamonds")));
    }

    /** The signed-in user's order named by order_id. */
    private static JSONObject order(Store store, Call call) {
        String uid = call.requireUser().optString("uid");
        JSONObject order = store.require("orders", "id", call.str("order_id"), "订单不存在");
        if (!uid.equals(order.getString("uid"))) {
            throw new ApiError(404, "订单不存在");
        }
        return order;
    }

    private static JSONObject unpaid(Store store, Call call) {
        JSONObject order = order(store, call);
        if (order.getInt("status") != UNPAID) {
            throw new ApiError(409, order.getInt("status") == PAID ? "订单已支付" : "订单已取消");
        }
        return order;
    }

    private static JSONObject newOrder(Store store, JSONObject user, String kind, int price, String title) {
        return store.insert("orders", new JSONObject().put("id", String.valueOf(store.newId())).put("uid", user.optString("uid"))
                .put("kind", kind).put("price", price).put("title", title).put("status", UNPAID).put("time", now()));
    }

    /** Paid: a top-up goes into the balance; anything else was spent. */
    private static void markPaid(Store store, JSONObject user, JSONObject order, int payType) {
        order.put("status", PAID).put("pay_type", payType);
        int price = order.getInt("price");
        if ("recharge".equals(order.getString("kind"))) {
            user.put("balance", user.optInt("balance") + price);
            bill(store, user, "钱包充值", payName(store, payType), price);
        } else {
            bill(store, user, order.optString("title"), payName(store, payType), -price);
        }
    }

    private static void bill(Store store, JSONObject user, String title, String desc, int amount) {
        store.insert("bills", new JSONObject().put("uid", user.optString("uid")).put("title", title)
                .put("desc", desc).put("amount", amount).put("time", now()));
    }

    private static String payName(Store store, int payType) {
        JSONObject type = store.find("pay_types", "pay_type", payType == 100 ? 9 : payType);
        return type == null ? "" : type.optString("name");
    }

    /** The user's unused coupons: for master services, or free-question ones. */
    private static List<JSONObject> coupons(Store store, String uid, boolean master) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : store.filter("coupons", c -> uid.equals(c.optString("uid")) && !c.optBoolean("used"))) {
            if ("master".equals(c.optString("scope")) == master) {
                found.add(c);
            }
        }
        return found;
    }

    private static JSONObject coupon(Store store, JSONObject user, String id, boolean master) {
        for (JSONObject c : coupons(store, user.optString("uid"), master)) {
            if (String.valueOf(c.get("id")).equals(id)) {
                return c;
            }
        }
        throw new ApiError(400, "优惠券不可用");
    }

    private static String h5Url(JSONObject order) {
        String url = HOST + "pay/wechat/h5page?prepay_id=wx" + order.get("id");
        order.put("h5_url", url);
        return url;
    }

    private static JSONObject vasTrade(JSONObject order) {
        return new JSONObject().put("trade", "VAS" + order.get("id")).put("cb", HOST + "pay/notify");
    }

    private static boolean contains(JSONArray values, String value) {
        for (int i = 0; values != null && i < values.length(); i++) {
            if (value.equals(values.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String yuan(int fen) {
        return String.format(Locale.US, "%.2f", fen / 100.0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
