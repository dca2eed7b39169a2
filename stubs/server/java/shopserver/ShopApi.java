// Stand-in for the app's shop server, written for this project: cities, shop lists near the user,
// shop details, reviews, collections, praises, error reports, call records, photos, notices and
// goods (categories, lists, specials, searches, details).
package shopserver;

import static shopserver.ShopServer.ROUTES;
import static shopserver.ShopServer.err;
import static shopserver.ShopServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

final class ShopApi {
    static final int PAGE = 10;

    private ShopApi() {
    }

    static void register() {
        ROUTES.put("/home/shops/getcitylist", r -> ok("获取成功", new JSONArray(new ArrayList<>(s().cities))));
        ROUTES.put("/home/shops/getshopslist", ShopApi::shopList);
        ROUTES.put("/home/goods/indexspecialgoods", ShopApi::nearSpecials);
        ROUTES.put("/home/goods/keywordSearch", ShopApi::keywordSearch);
        ROUTES.put("/home/shops/getshopsinfo", ShopApi::shopInfo);
        ROUTES.put("/home/order/commentlist", ShopApi::comments);
        ROUTES.put("/home/shops/collect", ShopApi::collect);
        ROUTES.put("/home/shops/cancelcollect", ShopApi::cancelCollect);
        ROUTES.put("/home/shops/mycollectshops", ShopApi::myCollects);
        ROUTES.put("/home/shops/shopspraise", ShopApi::praise);
        ROUTES.put("/home/shops/submiterror", ShopApi::submitError);
        ROUTES.put("/home/shops/callrecord", ShopApi::callRecord);
        ROUTES.put("/home/shops/shopsphoto", ShopApi::photos);
        ROUTES.put("/home/shops/notice", ShopApi::notice);
        ROUTES.put("/home/goods/categorylist", ShopApi::categoryList);
        ROUTES.put("/home/goods/getsupermarkgoods", ShopApi::shopGoods);
        ROUTES.put("/home/goods/specialgoods", ShopApi::shopSpecials);
        ROUTES.put("/home/goods/searchgoodspublic", ShopApi::searchGoods);
        ROUTES.put("/home/goods/getgoodsinfo", ShopApi::goodsInfo);
    }

    private static Store s() {
        return ShopServer.data();
    }

    static String money(double d) {
        return BigDecimal.valueOf(Math.round(d * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(page - 1, 0) * PAGE;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(from + PAGE, all.size())));
    }

    private static boolean hasGoods(JSONObject shop, Predicate<JSONObject> p) {
        return s().goods.stream().anyMatch(g -> g.getString("shops_id").equals(shop.getString("shops_id")) && p.test(g));
    }

    private static List<JSONObject> goodsOf(String shopsId, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : s().goods) {
            if (g.getString("shops_id").equals(shopsId) && p.test(g)) {
                out.add(g);
            }
        }
        return out;
    }

    /** A shop as the shop lists give it (MarketsResult.Markets), with its distance from axis. */
    static JSONObject market(JSONObject shop, String axis) {
        JSONObject m = new JSONObject(true);
        for (String k : new String[] { "shops_id", "shops_name", "grade_id", "manage_starttime", "manage_endtime",
                "freedeliverymaxprice", "is_authentic", "is_yingye", "is_delivery", "server_price", "shops_star",
                "buy_number", "delivery_time", "is_cooperation", "address", "deliveryscope" }) {
            m.put(k, shop.getString(k));
        }
        m.put("cat_id", shop.getString("type"));
        m.put("minprice", shop.getDoubleValue("minprice"));
        m.put("is_galrirel", "0");
        m.put("special_goods", hasGoods(shop, g -> "1".equals(g.getString("is_special"))) ? "1" : "0");
        m.put("thumbs", s().img("shop" + shop.getString("shops_id")));
        m.put("lng", shop.getString("lng"));
        m.put("lat", shop.getString("lat"));
        m.put("shops_axis", shop.getString("lng") + "," + shop.getString("lat"));
        double d = axis == null ? -1 : Store.distance(axis, shop);
        if (d >= 0) {
            m.put("distance", String.valueOf(Math.round(d)));
        }
        JSONArray labels = new JSONArray();
        for (Object id : shop.getJSONArray("labels")) {
            labels.add(new JSONObject().fluentPut("label_id", id));
        }
        m.put("labels", labels);
        return m;
    }

    /** A goods item as the goods lists give it (read by Produce). shop_price is the price it sells at. */
    static JSONObject produce(JSONObject g) {
        JSONObject p = new JSONObject(true);
        for (String k : new String[] { "goods_id", "shops_id", "cat_id", "goods_name", "spec", "unit", "is_special",
                "is_promote", "is_hot", "goods_number", "sold_number" }) {
            p.put(k, g.getString(k));
        }
        p.put("shop_price", Store.price(g));
        p.put("thumbs", s().img("goods" + g.getString("goods_id")));
        p.put("is_replenishment", g.getIntValue("goods_number") > 0 ? "0" : "1");
        p.put("sales_status", g.getIntValue("goods_number") > 0 ? "1" : "0");
        return p;
    }

    /** A special-offer goods item with its shop (model.SpecialGoods). */
    static JSONObject special(JSONObject g, String axis) {
        JSONObject sp = market(s().shop(g.getString("shops_id")), axis);
        sp.remove("labels");
        sp.putAll(produce(g));
        sp.put("shop_price", money(g.getDoubleValue("shop_price")));
        sp.put("special_price", money(Store.price(g)));
        sp.put("goods_img", s().img("goods" + g.getString("goods_id")));
        return sp;
    }

    private static String cityCode(String name) {
        for (JSONObject c : s().cities) {
            String n = c.getString("city_name");
            if (n.equals(name) || n.equals(name + "市") || n.replace("市", "").equals(name)) {
                return c.getString("city_code");
            }
        }
        return "";
    }

    private static JSONObject shopList(Req r) {
        String axis = r.p("user_axis");
        String city = r.p("city_name").isEmpty() ? null : cityCode(r.p("city_name"));
        List<String> labels = new ArrayList<>();
        for (String l : r.p("labelids").split(",")) {
            if (!l.trim().isEmpty()) {
                labels.add(l.trim());
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject shop : s().shops) {
            if ((city == null || city.equals(shop.getString("city_code")))
                    && (r.p("shops_type").isEmpty() || r.p("shops_type").equals(shop.getString("type")))
                    && flag(r, shop, "is_cooperation") && flag(r, shop, "is_delivery") && flag(r, shop, "is_yingye")
                    && shop.getJSONArray("labels").containsAll(labels)
                    && (r.i("brand_id", 0) == 0 || r.i("brand_id", 0) == shop.getIntValue("brand_id"))) {
                found.add(market(shop, axis));
            }
        }
        Comparator<JSONObject> near = Comparator.comparingDouble(m -> m.containsKey("distance") ? m.getDoubleValue("distance") : 0);
        Comparator<JSONObject> order;
        switch (r.i("Sort", 0)) {
        case 2:
            order = Comparator.comparingDouble((JSONObject m) -> -m.getDoubleValue("shops_star"));
            break;
        case 3:
            order = Comparator.comparingDouble((JSONObject m) -> m.getDoubleValue("minprice"));
            break;
        default:
            order = near;
        }
        found.sort(order.thenComparing(near));
        return ok("获取成功", new JSONArray(new ArrayList<>(page(found, r.i("page", 1)))));
    }

    private static boolean flag(Req r, JSONObject shop, String key) {
        return !"1".equals(r.p(key)) || "1".equals(shop.getString(key));
    }

    private static boolean near(String axis, JSONObject shop) {
        double d = Store.distance(axis, shop);
        return d >= 0 && d <= s().nearMetres;
    }

    private static Comparator<JSONObject> byDistance(String axis) {
        return Comparator.comparingDouble(g -> Store.distance(axis, s().shop(g.getString("shops_id"))));
    }

    /** Special offers of the shops near the user, nearest first. */
    private static JSONObject nearSpecials(Req r) {
        String axis = r.p("axis");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject g : s().goods) {
            if ("1".equals(g.getString("is_special")) && near(axis, s().shop(g.getString("shops_id")))) {
                found.add(g);
            }
        }
        found.sort(byDistance(axis));
        JSONArray a = new JSONArray();
        for (JSONObject g : found.subList(0, Math.min(PAGE, found.size()))) {
            a.add(special(g, axis));
        }
        return ok("获取成功", a);
    }

    private static JSONObject keywordSearch(Req r) {
        String axis = r.p("user_axis"), kw = r.p("keyword");
        if (kw.isEmpty()) {
            return err("1", "请输入搜索关键字");
        }
        List<String> ids = new ArrayList<>();
        for (String id : r.p("shop_ids").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        List<JSONObject> shops = new ArrayList<>(), goods = new ArrayList<>();
        for (JSONObject shop : s().shops) {
            if (near(axis, shop) && shop.getString("shops_name").contains(kw)) {
                shops.add(shop);
            }
        }
        for (JSONObject g : s().goods) {
            JSONObject shop = s().shop(g.getString("shops_id"));
            boolean inScope = ids.isEmpty() ? near(axis, shop) && "1".equals(shop.getString("is_cooperation"))
                    : ids.contains(shop.getString("shops_id"));
            if (inScope && g.getString("goods_name").contains(kw)) {
                goods.add(g);
            }
        }
        shops.sort(Comparator.comparingDouble(shop -> Store.distance(axis, shop)));
        goods.sort(byDistance(axis));
        JSONObject d = new JSONObject(true);
        JSONArray ga = new JSONArray(), sa = new JSONArray();
        goods.forEach(g -> ga.add(produce(g)));
        shops.forEach(shop -> sa.add(market(shop, axis)));
        d.put("goodslist", ga);
        d.put("shopslist", sa);
        return ok(ga.isEmpty() && sa.isEmpty() ? "没有找到相关结果" : "搜索成功", d);
    }

    private static JSONArray described(JSONObject shop, String kind) {
        JSONArray a = new JSONArray();
        for (JSONObject l : s().labels) {
            if (shop.getJSONArray("labels").contains(l.getString("label_id")) && (kind == null || kind.equals(l.getString("kind")))) {
                a.add(new JSONObject(true).fluentPut("label_id", l.getString("label_id")).fluentPut("desc", l.getString("desc")));
            }
        }
        return a;
    }

    /** The shop's detail (MerchantResult.Merchant); with goods_ids, those goods of the shop for buying again. */
    private static JSONObject shopInfo(Req r) {
        JSONObject shop = s().shop(r.p("shops_id"));
        if (shop == null) {
            return err("1006", "商户不存在");
        }
        String id = shop.getString("shops_id");
        JSONObject m = market(shop, null);
        m.remove("labels");
        for (String k : new String[] { "delivery_starttime", "delivery_endtime", "phone", "top", "step" }) {
            m.put(k, shop.getString(k));
        }
        m.put("minprice", money(shop.getDoubleValue("minprice")));
        m.put("mobile", shop.getString("phone").split(",")[0]);
        m.put("photonum", shop.getString("photos"));
        m.put("shops_desc", shop.getJSONObject("notice").getString("Content"));
        m.put("shops_subname", "");
        m.put("Import", "0");
        m.put("sort", "0");
        m.put("shareurl", "http://www.shop-demo.example/shop/" + id);
        boolean collected = !r.p("user_id").isEmpty() && s().collects.stream()
                .anyMatch(c -> c.getString("user_id").equals(r.p("user_id")) && c.getString("shops_id").equals(id));
        m.put("is_collect", collected ? "1" : "0");
        JSONArray impress = new JSONArray();
        List<String> words = shop.getJSONArray("impress").toJavaList(String.class);
        for (int i = 0; i < words.size(); i++) {
            impress.add(new JSONObject(true).fluentPut("code", String.valueOf(i + 1)).fluentPut("desc", words.get(i)));
        }
        m.put("first_impress", String.join("、", words));
        m.put("firstImpress", impress);
        m.put("basic_service", described(shop, "basic"));
        m.put("added_service", described(shop, "added"));
        m.put("chart_service", described(shop, "chart"));
        m.put("labels", described(shop, null));
        List<String> wanted = Arrays.asList(r.p("goods_ids").split(","));
        JSONArray goods = new JSONArray();
        for (JSONObject g : goodsOf(id, g -> wanted.contains(g.getString("goods_id")))) {
            JSONObject p = new JSONObject(true);
            for (String k : new String[] { "goods_id", "cat_id", "spec", "unit", "is_special", "goods_name" }) {
                p.put(k, g.getString(k));
            }
            p.put("shop_price", g.getDoubleValue("shop_price"));
            p.put("special_price", g.getDoubleValue("special_price"));
            p.put("thumbs", s().img("goods" + g.getString("goods_id")));
            goods.add(p);
        }
        m.put("goodslist", goods);
        return ok("获取成功", m);
    }

    /** Reviews, newest first: {"Content": [...], "Total": "n"} on every answer. */
    private static JSONObject comments(Req r) {
        JSONObject d = new JSONObject(true);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject c : s().comments) {
            if (c.getString("shops_id").equals(r.p("shops_id"))) {
                all.add(c);
            }
        }
        all.sort(Comparator.comparingLong((JSONObject c) -> -c.getLongValue("createtime")));
        JSONArray a = new JSONArray();
        for (JSONObject c : page(all, r.i("page", 1))) {
            JSONObject e = new JSONObject(true);
            for (String k : new String[] { "comment_id", "shops_id", "order_id", "user_id", "content", "mobile" }) {
                e.put(k, c.getString(k));
            }
            e.put("createtime", c.getLongValue("createtime"));
            a.add(e);
        }
        d.put("Content", a);
        d.put("Total", String.valueOf(all.size()));
        return s().shop(r.p("shops_id")) == null ? err("1006", "商户不存在", d) : ok("获取成功", d);
    }

    private static JSONObject collection(String userId, String shopsId) {
        for (JSONObject c : s().collects) {
            if (c.getString("user_id").equals(userId) && c.getString("shops_id").equals(shopsId)) {
                return c;
            }
        }
        return null;
    }

    private static JSONObject collect(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(AccountApi.STALE, AccountApi.STALE_MSG);
        }
        if (s().shop(r.p("shops_id")) == null) {
            return err("1006", "商户不存在");
        }
        if (collection(u.getString("user_id"), r.p("shops_id")) != null) {
            return err("1", "已收藏过该商户");
        }
        s().collects.add(new JSONObject(true).fluentPut("user_id", u.getString("user_id"))
                .fluentPut("shops_id", r.p("shops_id")).fluentPut("createtime", System.currentTimeMillis() / 1000));
        return ok("收藏成功", null);
    }

    private static JSONObject cancelCollect(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(AccountApi.STALE, AccountApi.STALE_MSG);
        }
        JSONObject c = collection(u.getString("user_id"), r.p("shops_id"));
        if (c == null) {
            return err("1006", "未收藏该商户");
        }
        s().collects.remove(c);
        return ok("取消成功", null);
    }

    /** The user's collected shops, latest first. */
    private static JSONObject myCollects(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(AccountApi.STALE, AccountApi.STALE_MSG);
        }
        List<JSONObject> mine = new ArrayList<>();
        for (int i = s().collects.size() - 1; i >= 0; i--) {
            JSONObject c = s().collects.get(i);
            if (c.getString("user_id").equals(u.getString("user_id"))) {
                mine.add(market(s().shop(c.getString("shops_id")), null));
            }
        }
        return ok("获取成功", new JSONArray(new ArrayList<>(page(mine, r.i("page", 1)))));
    }

    private static JSONObject praise(Req r) {
        JSONObject shop = s().shop(r.p("shops_id"));
        String type = r.p("type");
        if (shop == null) {
            return err("1006", "商户不存在");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return err("1", "参数错误");
        }
        String key = "1".equals(type) ? "top" : "step";
        shop.put(key, shop.getIntValue(key) + 1);
        s().praises.add(new JSONObject(true).fluentPut("shops_id", shop.getString("shops_id")).fluentPut("type", type)
                .fluentPut("createtime", System.currentTimeMillis() / 1000));
        return ok("操作成功", new JSONObject(true).fluentPut("top", shop.getString("top")).fluentPut("step", shop.getString("step")));
    }

    private static JSONObject submitError(Req r) {
        if (s().shop(r.p("shops_id")) == null) {
            return err("1006", "商户不存在");
        }
        if (!r.p("error_type").matches("[1-4]")) {
            return err("1", "请选择错误类型");
        }
        s().errors.add(new JSONObject(true).fluentPut("shops_id", r.p("shops_id")).fluentPut("error_type", r.p("error_type"))
                .fluentPut("createtime", System.currentTimeMillis() / 1000));
        return ok("感谢您的反馈，我们会尽快核实", null);
    }

    private static JSONObject callRecord(Req r) {
        if (s().shop(r.p("shops_id")) == null) {
            return err("1006", "商户不存在");
        }
        s().calls.add(new JSONObject(true).fluentPut("shops_id", r.p("shops_id")).fluentPut("phone", r.p("phone"))
                .fluentPut("user_id", r.p("user_id")).fluentPut("createtime", System.currentTimeMillis() / 1000));
        return ok("记录成功", null);
    }

    private static JSONObject photos(Req r) {
        JSONObject shop = s().shop(r.p("shops_id"));
        if (shop == null) {
            return err("1006", "商户不存在");
        }
        JSONArray a = new JSONArray();
        for (int i = 1; i <= shop.getIntValue("photos"); i++) {
            String name = "shop" + shop.getString("shops_id") + "_photo" + i;
            a.add(new JSONObject(true).fluentPut("photo_id", String.valueOf(i)).fluentPut("shops_id", shop.getString("shops_id"))
                    .fluentPut("imgurl", s().img(name)).fluentPut("imgurl_thumb", s().img(name + "_thumb")));
        }
        return ok("获取成功", a);
    }

    private static JSONObject notice(Req r) {
        JSONObject shop = s().shop(r.p("shops_id"));
        return shop == null ? err("1006", "商户不存在") : ok("获取成功", shop.getJSONObject("notice"));
    }

    /** The categories the shop has goods in, after the attributes (特价, 热销) it has goods for. */
    private static JSONObject categoryList(Req r) {
        JSONObject shop = s().shop(r.p("shops_id"));
        if (shop == null) {
            return err("1006", "商户不存在");
        }
        JSONObject d = new JSONObject(true);
        JSONArray attrs = new JSONArray();
        for (JSONObject a : s().attributes) {
            if (hasGoods(shop, g -> "1".equals(g.getString(a.getString("attribute_field"))))) {
                attrs.add(a);
            }
        }
        d.put("categoryList", categories(goodsOf(shop.getString("shops_id"), g -> true)));
        d.put("attributeList", attrs);
        return ok("获取成功", d);
    }

    private static JSONArray categories(List<JSONObject> goods) {
        JSONArray a = new JSONArray();
        for (JSONObject c : s().categories) {
            if (goods.stream().anyMatch(g -> g.getString("cat_id").equals(c.getString("cat_id")))) {
                a.add(new JSONObject(true).fluentPut("cat_id", c.getString("cat_id")).fluentPut("cat_name", c.getString("cat_name"))
                        .fluentPut("cat_pid", "0"));
            }
        }
        return a;
    }

    private static JSONArray produces(List<JSONObject> goods) {
        JSONArray a = new JSONArray();
        goods.forEach(g -> a.add(produce(g)));
        return a;
    }

    /**
     * A shop's goods. With version 1.2 (the goods page): all goods of cat_id, or is_hot / is_promote,
     * as an array. Without it (the list with a category picker): a page of cat_id ("" for all) as
     * {goodslist, category}.
     */
    private static JSONObject shopGoods(Req r) {
        String id = r.p("shops_id"), cat = r.p("cat_id");
        if (s().shop(id) == null) {
            return err("1006", "商户不存在");
        }
        if ("1.2".equals(r.p("version"))) {
            Predicate<JSONObject> p = "1".equals(r.p("is_hot")) ? g -> "1".equals(g.getString("is_hot"))
                    : "1".equals(r.p("is_promote")) ? g -> "1".equals(g.getString("is_promote"))
                    : g -> g.getString("cat_id").equals(cat);
            return ok("获取成功", produces(goodsOf(id, p)));
        }
        JSONObject d = new JSONObject(true);
        d.put("goodslist", produces(page(goodsOf(id, g -> cat.isEmpty() || g.getString("cat_id").equals(cat)), r.i("page", 1))));
        d.put("category", categories(goodsOf(id, g -> true)));
        return ok("获取成功", d);
    }

    private static JSONObject shopSpecials(Req r) {
        if (s().shop(r.p("shops_id")) == null) {
            return err("1006", "商户不存在");
        }
        JSONArray a = new JSONArray();
        for (JSONObject g : page(goodsOf(r.p("shops_id"), g -> "1".equals(g.getString("is_special"))), r.i("page", 1))) {
            a.add(special(g, null));
        }
        return ok("获取成功", a);
    }

    /** Goods of a shop whose name holds goods_name; with cat_id (the results page) as {goodslist, category}. */
    private static JSONObject searchGoods(Req r) {
        String id = r.p("shops_id"), kw = r.p("goods_name"), cat = r.p("cat_id");
        if (s().shop(id) == null) {
            return err("1006", "商户不存在");
        }
        if (kw.isEmpty()) {
            return err("1", "请输入商品名称");
        }
        List<JSONObject> matched = goodsOf(id, g -> g.getString("goods_name").contains(kw));
        if (!r.has("cat_id")) {
            return ok("获取成功", produces(page(matched, r.i("page", 1))));
        }
        JSONObject d = new JSONObject(true);
        List<JSONObject> inCat = new ArrayList<>();
        for (JSONObject g : matched) {
            if (cat.isEmpty() || g.getString("cat_id").equals(cat)) {
                inCat.add(g);
            }
        }
        d.put("goodslist", produces(page(inCat, r.i("page", 1))));
        d.put("category", categories(matched));
        return ok("获取成功", d);
    }

    private static JSONObject goodsInfo(Req r) {
        JSONObject g = s().goods(r.p("goods_id"));
        if (g == null) {
            return err("1006", "商品不存在");
        }
        JSONObject d = produce(g);
        String id = g.getString("goods_id");
        d.put("shop_price", money(g.getDoubleValue("shop_price")));
        d.put("special_price", money(Store.price(g)));
        d.put("goods_img", s().img("goods" + id));
        d.put("freedeliverymaxprice", s().shop(g.getString("shops_id")).getString("freedeliverymaxprice"));
        JSONArray gallery = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            gallery.add(new JSONObject(true).fluentPut("img_id", id + "_" + i).fluentPut("img_desc", g.getString("goods_name"))
                    .fluentPut("img_url", s().img("goods" + id + "_" + i)));
        }
        d.put("gallery", gallery);
        return ok("获取成功", d);
    }
}
