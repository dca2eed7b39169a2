// Stand-in for the app's shop server, written for this project: coupons, placing orders (totals
// from the goods' prices, the delivery fee and the coupon), order lists and details, status
// changes, deletion, refunds, reviews, payment requests and failed-pay logs.
package shopserver;

import static shopserver.ShopServer.ROUTES;
import static shopserver.ShopServer.err;
import static shopserver.ShopServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

final class OrderApi {
    private static final String SIGN_ERR = "1010";

    private OrderApi() {
    }

    static void register() {
        ROUTES.put("/home/order/verifycoupon", OrderApi::verifyCoupon);
        ROUTES.put("/home/order/submitorder", OrderApi::submit);
        ROUTES.put("/home/order/userorder", OrderApi::userOrders);
        ROUTES.put("/home/order/refundorderlist", OrderApi::refunds);
        ROUTES.put("/home/order/orderinfo", OrderApi::orderInfo);
        ROUTES.put("/home/order/changeorderstatus", OrderApi::changeStatus);
        ROUTES.put("/home/order/deleteorder", OrderApi::delete);
        ROUTES.put("/home/order/comment", OrderApi::comment);
        ROUTES.put("/home/alipay/payment", r -> pay(r, false));
        ROUTES.put("/home/wxpay/unifiedorder", r -> pay(r, true));
        ROUTES.put("/home/order/failedpay", OrderApi::failedPay);
    }

    private static Store s() {
        return ShopServer.data();
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** Why the user can't use the coupon at this shop, or null when it is good. */
    private static String couponProblem(JSONObject c, String userId, String shopsId) {
        if (c == null) {
            return "优惠码无效";
        }
        if (LocalDate.now().isAfter(LocalDate.parse(c.getString("expire")))) {
            return "优惠码已过期";
        }
        if (!c.getString("shops_id").isEmpty() && !c.getString("shops_id").equals(shopsId)) {
            return "该优惠码不能在本店使用";
        }
        for (JSONObject o : s().orders) {
            if (o.getString("user_id").equals(userId) && c.getString("coupon_code").equals(o.getString("coupon_code"))
                    && o.getIntValue("status") != 3) {
                return "该优惠码已使用";
            }
        }
        return null;
    }

    private static JSONObject verifyCoupon(Req r) {
        if (s().user(r.p("user_id")) == null) {
            return err("1001", "用户不存在，请重新登录");
        }
        JSONObject c = Store.find(s().coupons, "coupon_code", r.p("coupon_code"));
        String problem = couponProblem(c, r.p("user_id"), r.p("shops_id"));
        if (problem != null) {
            return err("1", problem);
        }
        return ok("优惠码可用", new JSONObject(true).fluentPut("coupon_code", c.getString("coupon_code"))
                .fluentPut("coupon_price", ShopApi.money(c.getDoubleValue("coupon_price"))));
    }

    private static JSONObject submit(Req r) {
        JSONObject u = s().user(r.p("user_id"));
        if (u == null) {
            return err("1001", "用户不存在，请重新登录");
        }
        JSONObject shop = s().shop(r.p("shops_id"));
        if (shop == null) {
            return err("1006", "商户不存在");
        }
        if ("0".equals(shop.getString("is_yingye"))) {
            return err("1", "商户休息中，暂不接单");
        }
        JSONObject ad = Store.find(s().addresses, "address_id", r.p("address_id"));
        if (ad == null || !ad.getString("user_id").equals(u.getString("user_id"))) {
            return err("1", "收货地址不存在，请重新选择");
        }
        JSONArray items;
        try {
            items = JSON.parseArray(r.p("goodslist"));
        } catch (RuntimeException e) {
            items = null;
        }
        if (items == null || items.isEmpty()) {
            return err("1", "请选择商品");
        }
        JSONArray lines = new JSONArray();
        double goodsAmount = 0;
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject g = s().goods(item.getString("goods_id"));
            int num = item.getIntValue("goods_num");
            if (g == null || !g.getString("shops_id").equals(shop.getString("shops_id")) || num <= 0) {
                return err("1", "商品已下架或数量有误");
            }
            if (g.getIntValue("goods_number") < num) {
                return err("1", g.getString("goods_name") + "库存不足");
            }
            double price = Store.price(g);
            goodsAmount += price * num;
            lines.add(new JSONObject(true).fluentPut("rec_id", String.valueOf(i + 1)).fluentPut("goods_id", g.getString("goods_id"))
                    .fluentPut("goods_name", g.getString("goods_name")).fluentPut("goods_num", String.valueOf(num))
                    .fluentPut("goods_price", price).fluentPut("spec", g.getString("spec")).fluentPut("unit", g.getString("unit"))
                    .fluentPut("thumbs", s().img("goods" + g.getString("goods_id"))));
        }
        goodsAmount = round(goodsAmount);
        if (goodsAmount < shop.getDoubleValue("minprice")) {
            return err("1", "未达到起送价" + ShopApi.money(shop.getDoubleValue("minprice")) + "元");
        }
        double fee = goodsAmount >= shop.getDoubleValue("freedeliverymaxprice") ? 0 : shop.getDoubleValue("server_price");
        double coupon = 0;
        String code = r.p("coupon_code");
        if (!code.isEmpty()) {
            JSONObject c = Store.find(s().coupons, "coupon_code", code);
            String problem = couponProblem(c, u.getString("user_id"), shop.getString("shops_id"));
            if (problem != null) {
                return err("1", problem);
            }
            coupon = c.getDoubleValue("coupon_price");
        }
        for (int i = 0; i < lines.size(); i++) {
            stock(lines.getJSONObject(i), -1);
        }
        int id = s().nextId();
        LocalDateTime now = LocalDateTime.now();
        JSONObject o = new JSONObject(true);
        o.put("order_id", id);
        o.put("order_sn", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + id);
        o.put("user_id", u.getString("user_id"));
        o.put("merchant_id", shop.getIntValue("shops_id"));
        o.put("shops_id", shop.getString("shops_id"));
        o.put("shops_name", shop.getString("shops_name"));
        o.put("phone", shop.getString("phone").split(",")[0]);
        o.put("address_id", ad.getString("address_id"));
        o.put("consignee", ad.getString("consignee"));
        o.put("mobile", ad.getString("mobile"));
        o.put("address", ad.getString("address"));
        o.put("goods_amount", goodsAmount);
        o.put("server_price", fee);
        if (!code.isEmpty()) {
            o.put("coupon_code", code);
        }
        o.put("coupon_price", coupon);
        o.put("order_amount", round(Math.max(0, goodsAmount + fee - coupon)));
        o.put("pay_type", r.i("pay_type", 1));
        o.put("payment_mode", r.i("payment_mode", 1));
        o.put("order_type", 3);
        o.put("remarks", r.p("remarks"));
        o.put("status", 0);
        o.put("pay_status", 0);
        o.put("shipping_status", 0);
        o.put("comment_status", 0);
        o.put("createtime", System.currentTimeMillis() / 1000);
        o.put("deleted", false);
        o.put("goodslist", lines);
        s().orders.add(o);
        JSONObject d = new JSONObject(true);
        d.put("order_id", String.valueOf(id));
        for (String k : new String[] { "order_sn", "shops_name", "order_amount", "createtime", "payment_mode" }) {
            d.put(k, o.get(k));
        }
        return ok("下单成功", d);
    }

    /** Takes the order line's goods out of stock (sign -1) or puts them back (+1). */
    private static void stock(JSONObject line, int sign) {
        JSONObject g = s().goods(line.getString("goods_id"));
        int n = line.getIntValue("goods_num");
        g.put("goods_number", g.getIntValue("goods_number") + sign * n);
        g.put("sold_number", g.getIntValue("sold_number") - sign * n);
    }

    static String statusDesc(JSONObject o) {
        boolean paid = o.getIntValue("pay_status") == 1;
        switch (o.getIntValue("status")) {
        case 0:
            return paid ? "待接单" : "待付款";
        case 1:
            return o.getIntValue("shipping_status") == 2 ? "待评价" : "配送中";
        case 2:
            return "已完成";
        default:
            return paid ? "退款中" : "已取消";
        }
    }

    /** The order as the lists and the detail give it. */
    private static JSONObject view(JSONObject o) {
        JSONObject v = new JSONObject(true);
        v.putAll(o);
        v.remove("deleted");
        v.remove("address_id");
        v.put("status_desc", statusDesc(o));
        return v;
    }

    private static JSONObject ownOrder(JSONObject u, String orderId) {
        try {
            JSONObject o = s().order(Integer.parseInt(orderId));
            return o != null && !o.getBooleanValue("deleted") && o.getString("user_id").equals(u.getString("user_id")) ? o : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JSONObject list(Req r, Predicate<JSONObject> p) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(AccountApi.STALE, AccountApi.STALE_MSG);
        }
        List<JSONObject> mine = new ArrayList<>();
        for (int i = s().orders.size() - 1; i >= 0; i--) {
            JSONObject o = s().orders.get(i);
            if (o.getString("user_id").equals(u.getString("user_id")) && !o.getBooleanValue("deleted") && p.test(o)) {
                mine.add(view(o));
            }
        }
        return ok("获取成功", new JSONArray(new ArrayList<>(ShopApi.page(mine, r.i("page", 1)))));
    }

    /** status "" all but cancelled, "1" to pay, "2" paid and not yet received. */
    private static JSONObject userOrders(Req r) {
        String f = r.p("status");
        return list(r, o -> {
            int st = o.getIntValue("status");
            boolean paid = o.getIntValue("pay_status") == 1;
            switch (f) {
            case "1":
                return st == 0 && !paid;
            case "2":
                return paid && (st == 0 || st == 1 && o.getIntValue("shipping_status") == 0);
            default:
                return st != 3;
            }
        });
    }

    /** Cancelled orders that had been paid: their money goes back. */
    private static JSONObject refunds(Req r) {
        return list(r, o -> o.getIntValue("status") == 3 && o.getIntValue("pay_status") == 1);
    }

    private static JSONObject orderInfo(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(AccountApi.STALE, AccountApi.STALE_MSG);
        }
        JSONObject o = ownOrder(u, r.p("order_id"));
        return o == null ? err("1006", "订单不存在") : ok("获取成功", view(o));
    }

    /** status 3 cancels an order the shop hasn't taken; status 2 confirms receipt of one on its way. */
    private static JSONObject changeStatus(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(AccountApi.STALE, AccountApi.STALE_MSG);
        }
        if (!Store.signed(r, "order_id", "status", "time", "tokenid", "user_id")) {
            return err(SIGN_ERR, "签名错误");
        }
        JSONObject o = ownOrder(u, r.p("order_id"));
        if (o == null) {
            return err("1006", "订单不存在");
        }
        int st = o.getIntValue("status");
        if ("3".equals(r.p("status")) && st == 0) {
            o.put("status", 3);
            JSONArray lines = o.getJSONArray("goodslist");
            for (int i = 0; i < lines.size(); i++) {
                stock(lines.getJSONObject(i), 1);
            }
        } else if ("2".equals(r.p("status")) && st == 1 && o.getIntValue("shipping_status") == 0) {
            o.put("shipping_status", 2);
        } else {
            return err("1", st == 0 || st == 1 ? "订单当前状态不能进行此操作，请联系商户" : "订单已结束");
        }
        JSONObject d = new JSONObject(true);
        for (String k : new String[] { "order_id", "order_sn", "user_id", "createtime", "server_price", "shipping_status",
                "status", "remarks", "order_type", "merchant_id", "pay_type" }) {
            d.put(k, o.get(k));
        }
        d.put("goods_totalprice", o.get("goods_amount"));
        d.put("real_price", o.get("order_amount"));
        d.put("delivery_address", o.get("address"));
        d.put("delivery_user", o.get("consignee"));
        d.put("delivery_mobile", o.get("mobile"));
        d.put("status_desc", statusDesc(o));
        return ok("操作成功", d);
    }

    private static JSONObject delete(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(AccountApi.STALE, AccountApi.STALE_MSG);
        }
        JSONObject o = ownOrder(u, r.p("order_id"));
        if (o == null) {
            return err("1006", "订单不存在");
        }
        int st = o.getIntValue("status");
        if (st == 0 || st == 1 && o.getIntValue("shipping_status") != 2) {
            return err("1", "订单进行中，不能删除");
        }
        o.put("deleted", true);
        return ok("删除成功", null);
    }

    /** A review of a received order; it finishes the order and moves the shop's star rating. */
    private static JSONObject comment(Req r) {
        JSONObject u = s().user(r.p("user_id"));
        if (u == null) {
            return err("1001", "用户不存在，请重新登录");
        }
        JSONObject o = ownOrder(u, r.p("order_id"));
        if (o == null) {
            return err("1006", "订单不存在");
        }
        if (o.getIntValue("status") != 1 || o.getIntValue("shipping_status") != 2 || o.getIntValue("comment_status") != 0) {
            return err("1", "该订单不能评价");
        }
        JSONObject shop = s().shop(o.getString("shops_id"));
        int votes = 0, sum = 0;
        JSONObject c = new JSONObject(true);
        for (String k : new String[] { "packing", "delivery_speed", "delivery_person" }) {
            int stars = Math.max(0, Math.min(5, r.i(k, 0)));
            c.put(k, stars);
            votes += stars > 0 ? 1 : 0;
            sum += stars;
        }
        if (votes > 0) {
            long before = s().comments.stream().filter(x -> x.getString("shops_id").equals(shop.getString("shops_id"))).count();
            double star = (shop.getDoubleValue("shops_star") * before + (double) sum / votes) / (before + 1);
            shop.put("shops_star", String.format("%.1f", star));
        }
        c.put("comment_id", String.valueOf(s().nextId()));
        c.put("shops_id", o.getString("shops_id"));
        c.put("order_id", o.getString("order_id"));
        c.put("user_id", u.getString("user_id"));
        c.put("mobile", u.getString("mobile"));
        c.put("content", r.p("content"));
        c.put("createtime", System.currentTimeMillis() / 1000);
        s().comments.add(c);
        o.put("comment_status", 1);
        o.put("status", 2);
        return ok("评价成功", null);
    }

    /** The payment request of an unpaid order: Alipay's parameters, or WeChat's prepay. */
    private static JSONObject pay(Req r, boolean wx) {
        JSONObject u = s().user(r.p("user_id"));
        if (u == null) {
            return err("1001", "用户不存在，请重新登录");
        }
        if (!Store.signed(r, "order_sn", "time", "user_id")) {
            return err(SIGN_ERR, "签名错误");
        }
        JSONObject o = Store.find(s().orders, "order_sn", r.p("order_sn"));
        if (o == null || !o.getString("user_id").equals(u.getString("user_id")) || o.getBooleanValue("deleted")) {
            return err("1006", "订单不存在");
        }
        if (o.getIntValue("pay_status") == 1) {
            return err(wx ? "SUCCESS" : "1", "订单已支付");
        }
        if (o.getIntValue("status") != 0) {
            return err("1", "订单已取消");
        }
        JSONObject d = new JSONObject(true);
        if (wx) {
            // The prepay id is built here from the current time and the first ten hex digits of an
            // MD5, not fetched from WeChat Pay, which issues real prepay ids through its
            // unified-order API; an id made this way means something only to this server and to
            // the WXAPIFactory stub, which checks only that the id is not empty.
            String prepay = "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                    + Store.md5(o.getString("order_sn") + System.nanoTime()).substring(0, 10);
            o.put("prepay_id", prepay);
            d.put("appid", s().pay.getString("appid"));
            d.put("mch_id", s().pay.getString("mch_id"));
            d.put("prepay_id", prepay);
            d.put("nonce_str", Store.md5(prepay + System.nanoTime()));
        } else {
            List<String> names = new ArrayList<>();
            JSONArray lines = o.getJSONArray("goodslist");
            for (int i = 0; i < lines.size(); i++) {
                names.add(lines.getJSONObject(i).getString("goods_name"));
            }
            d.put("out_trade_no", o.getString("order_sn"));
            d.put("total_fee", String.format("%.2f", o.getDoubleValue("order_amount")));
            d.put("partner", s().pay.getString("partner"));
            d.put("notify_url", s().pay.getString("notify_url"));
            d.put("order_title", o.getString("shops_name"));
            d.put("order_desc", String.join(",", names));
        }
        return ok("获取成功", d);
    }

    private static JSONObject failedPay(Req r) {
        if (!Store.signed(r, "mobile", "order_id", "time", "user_id")) {
            return err(SIGN_ERR, "签名错误");
        }
        s().failedPays.add(new JSONObject(true).fluentPut("user_id", r.p("user_id")).fluentPut("order_id", r.p("order_id"))
                .fluentPut("mobile", r.p("mobile")).fluentPut("time", r.p("time")));
        return ok("已记录", null);
    }
}
