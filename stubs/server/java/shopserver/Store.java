// Stand-in for the app's shop server, written for this project: its data, loaded from
// stubs/server/seed.json, and everything the app creates while it runs (kept in memory).
package shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The server's state. Lists and maps are public so tests can read and set them. */
public final class Store {
    public final JSONObject version, pay;
    public final String imageBase;
    public final int nearMetres;
    public final List<JSONObject> cities, categories, attributes, labels, shops, goods, coupons, users, comments;
    public final List<JSONObject> addresses = new ArrayList<>(), orders = new ArrayList<>(),
            collects = new ArrayList<>(), praises = new ArrayList<>(), calls = new ArrayList<>(),
            errors = new ArrayList<>(), failedPays = new ArrayList<>();
    /** SMS codes sent, by sms_type + ":" + mobile. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Uploaded images by URL path. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** Paths that a test has broken, each answered with its text here (a broken server), or with status 500 where that is empty. */
    public final Map<String, String> broken = new java.util.concurrent.ConcurrentHashMap<>();
    private int seq = 1000;

    Store(Path seedFile) throws IOException {
        JSONObject s = JSON.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        version = s.getJSONObject("version");
        pay = s.getJSONObject("pay");
        imageBase = s.getString("image_base");
        nearMetres = s.getIntValue("near_metres");
        cities = list(s, "cities");
        categories = list(s, "categories");
        attributes = list(s, "attributes");
        labels = list(s, "labels");
        shops = list(s, "shops");
        goods = list(s, "goods");
        coupons = list(s, "coupons");
        users = list(s, "users");
        comments = list(s, "comments");
    }

    private static List<JSONObject> list(JSONObject s, String key) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : s.getJSONArray(key)) {
            out.add((JSONObject) o);
        }
        return out;
    }

    /** A new id, unique across everything the server creates. */
    public synchronized int nextId() {
        return ++seq;
    }

    static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject o : list) {
            if (value != null && value.equals(o.getString(key))) {
                return o;
            }
        }
        return null;
    }

    public JSONObject shop(String id) {
        return find(shops, "shops_id", id);
    }

    public JSONObject goods(String id) {
        return find(goods, "goods_id", id);
    }

    public JSONObject user(String id) {
        return find(users, "user_id", id);
    }

    public JSONObject order(int id) {
        for (JSONObject o : orders) {
            if (o.getIntValue("order_id") == id) {
                return o;
            }
        }
        return null;
    }

    /** The user whose user_id and current tokenid the request carries, or null (stale session). */
    JSONObject session(Req r) {
        JSONObject u = user(r.p("user_id"));
        String token = u == null ? null : u.getString("tokenid");
        return token != null && !token.isEmpty() && token.equals(r.p("tokenid")) ? u : null;
    }

    /** The price a goods item sells at: its special or promoted price when it has one. */
    static double price(JSONObject g) {
        double special = g.getDoubleValue("special_price");
        return special > 0 ? special : g.getDoubleValue("shop_price");
    }

    String img(String name) {
        return imageBase + "/img/" + name + ".png";
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance in metres from a "lng,lat" point to the shop, or -1 when the point is unreadable. */
    static double distance(String lngLat, JSONObject shop) {
        try {
            String[] p = lngLat.split(",");
            return distance(Double.parseDouble(p[1].trim()), Double.parseDouble(p[0].trim()),
                    shop.getDoubleValue("lat"), shop.getDoubleValue("lng"));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The sign of a signed call as the app's MD5Util.getKey makes it: md5 of "k1=v1&k2=v2..." in key order. */
    static String sign(Req r, String... keys) {
        java.util.TreeMap<String, String> m = new java.util.TreeMap<>();
        for (String k : keys) {
            m.put(k, r.p(k));
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb.toString());
    }

    static boolean signed(Req r, String... keys) {
        return sign(r, keys).equals(r.p("sign"));
    }

    // Hooks for tests: what the payment and the shop do outside the app.

    /** The payment service reports the order paid. */
    public synchronized void markPaid(String orderSn) {
        JSONObject o = find(orders, "order_sn", orderSn);
        if (o != null) {
            o.put("pay_status", 1);
        }
    }

    /** The shop accepts a paid order and sends it out. */
    public synchronized void ship(int orderId) {
        JSONObject o = order(orderId);
        if (o != null) {
            o.put("status", 1);
            o.put("shipping_status", 0);
        }
    }
}
