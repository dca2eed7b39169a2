// Stand-in for the app's shop server, written for this project: the version check,
// users (SMS codes, register, login, logout, password reset, head image) and delivery addresses.
package shopserver;

import static shopserver.ShopServer.ROUTES;
import static shopserver.ShopServer.err;
import static shopserver.ShopServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

final class AccountApi {
    static final String STALE = "1002";
    static final String STALE_MSG = "登录已失效，请重新登录";

    private AccountApi() {
    }

    static void register() {
        ROUTES.put("/home/system/changeversion", AccountApi::changeVersion);
        ROUTES.put("/home/user/mobilecode", AccountApi::mobileCode);
        ROUTES.put("/home/user/register", AccountApi::register);
        ROUTES.put("/home/user/login", AccountApi::login);
        ROUTES.put("/home/user/loginout", AccountApi::logout);
        ROUTES.put("/home/user/forgetpassword", AccountApi::forgetPassword);
        ROUTES.put("/home/user/uploadheadimg", AccountApi::uploadHead);
        ROUTES.put("/home/user/deliveryaddress", AccountApi::addresses);
        ROUTES.put("/home/user/setdeliveryaddress", AccountApi::addAddress);
        ROUTES.put("/home/user/updeliveryaddress", AccountApi::editAddress);
        ROUTES.put("/home/user/removedeliveryaddress", AccountApi::removeAddress);
    }

    private static Store s() {
        return ShopServer.data();
    }

    /** stype "1" with the download when the app's version is older than the one in the data. */
    private static JSONObject changeVersion(Req r) {
        JSONObject v = s().version;
        boolean older = !r.p("version").isEmpty() && v.getString("type").equals(r.p("type"))
                && compare(r.p("version"), v.getString("version")) < 0;
        JSONObject d = new JSONObject(true);
        d.put("stype", older ? "1" : "0");
        d.put("version", v.getString("version"));
        d.put("version_code", v.getIntValue("version_code"));
        d.put("upgrade_type", v.getString("upgrade_type"));
        d.put("downloadurl", older ? v.getString("downloadurl") : "");
        d.put("content", v.getString("content"));
        return ok(older ? "发现新版本" : "已是最新版本", d);
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject byMobile(String mobile) {
        return Store.find(s().users, "mobile", mobile);
    }

    private static JSONObject mobileCode(Req r) {
        String mobile = r.p("mobile"), type = r.p("sms_type");
        if (!mobile.matches("1\\d{10}")) {
            return err("1", "手机号格式不正确");
        }
        if ("1".equals(type) && byMobile(mobile) != null) {
            return err("1007", "该手机号已注册");
        }
        if ("2".equals(type) && byMobile(mobile) == null) {
            return err("1005", "该手机号未注册");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return err("1", "短信类型错误");
        }
        String code = String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000));
        s().smsCodes.put(type + ":" + mobile, code);
        return ok("验证码已发送", new JSONObject());
    }

    private static boolean codeMatches(String type, Req r) {
        String sent = s().smsCodes.get(type + ":" + r.p("mobile"));
        return sent != null && sent.equals(r.p("mobilecode"));
    }

    private static JSONObject register(Req r) {
        String mobile = r.p("mobile");
        if (byMobile(mobile) != null) {
            return err("1007", "该手机号已注册");
        }
        if (!codeMatches("1", r)) {
            return err("1008", "验证码错误");
        }
        if (r.p("password").isEmpty()) {
            return err("1", "请输入密码");
        }
        s().smsCodes.remove("1:" + mobile);
        JSONObject u = new JSONObject(true);
        u.put("user_id", String.valueOf(s().nextId()));
        u.put("mobile", mobile);
        u.put("password", r.p("password"));
        u.put("nickname", r.p("nickname"));
        u.put("gender", "0");
        u.put("headimg", "");
        u.put("register_time", String.valueOf(System.currentTimeMillis() / 1000));
        s().users.add(u);
        JSONObject d = new JSONObject();
        d.put("user_id", u.getString("user_id"));
        return ok("注册成功", d);
    }

    private static JSONObject login(Req r) {
        JSONObject u = byMobile(r.p("mobile"));
        if (u == null) {
            return err("1005", "该手机号未注册");
        }
        if (!u.getString("password").equals(r.p("password"))) {
            return err("1003", "密码错误");
        }
        String token = Store.md5(u.getString("user_id") + ":" + System.nanoTime() + ":" + s().nextId());
        u.put("tokenid", token);
        for (String k : new String[] { "device_type", "machine_code", "push_user_id", "channel_id" }) {
            if (r.has(k)) {
                u.put(k, r.p(k));
            }
        }
        JSONObject d = new JSONObject(true);
        for (String k : new String[] { "user_id", "password", "nickname", "gender", "mobile", "headimg", "register_time" }) {
            d.put(k, u.getString(k) == null ? "" : u.getString(k));
        }
        d.put("tokenid", token);
        d.put("Tokenid", token);
        return ok("登录成功", d);
    }

    /** Always "0": the app keeps its session otherwise. Ends the session when the token is current. */
    private static JSONObject logout(Req r) {
        JSONObject u = s().session(r);
        if (u != null) {
            u.remove("tokenid");
        }
        return ok("退出成功", null);
    }

    private static JSONObject forgetPassword(Req r) {
        JSONObject u = byMobile(r.p("mobile"));
        if (u == null) {
            return err("1005", "该手机号未注册");
        }
        if (!codeMatches("2", r)) {
            return err("1008", "验证码错误");
        }
        if (r.p("newpassword").isEmpty()) {
            return err("1", "请输入新密码");
        }
        s().smsCodes.remove("2:" + r.p("mobile"));
        u.put("password", r.p("newpassword"));
        u.remove("tokenid");
        return ok("密码已重置，请重新登录", null);
    }

    private static JSONObject uploadHead(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(STALE, STALE_MSG);
        }
        byte[] img = r.files.get("headimg");
        if (img == null || img.length == 0) {
            return err("1", "请选择头像图片");
        }
        String path = "/www/static/upload/user/" + u.getString("user_id") + "_" + s().nextId() + ".jpg";
        s().uploads.put(path, img);
        u.put("headimg", "http://api.shop.example" + path);
        JSONObject d = new JSONObject();
        d.put("headimg", u.getString("headimg"));
        return ok("头像上传成功", d);
    }

    private static JSONObject addresses(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(STALE, STALE_MSG);
        }
        JSONArray a = new JSONArray();
        for (JSONObject ad : s().addresses) {
            if (ad.getString("user_id").equals(u.getString("user_id"))) {
                a.add(ad);
            }
        }
        return ok("获取成功", a);
    }

    private static JSONObject addAddress(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(STALE, STALE_MSG);
        }
        if (r.p("username").isEmpty() || r.p("mobile").isEmpty() || r.p("address_info").isEmpty()) {
            return err("1", "请填写完整的收货信息");
        }
        JSONObject ad = new JSONObject(true);
        ad.put("address_id", String.valueOf(s().nextId()));
        ad.put("user_id", u.getString("user_id"));
        ad.put("consignee", r.p("username"));
        ad.put("mobile", r.p("mobile"));
        ad.put("address", r.p("address_info"));
        s().addresses.add(ad);
        JSONObject d = new JSONObject();
        d.put("address_id", ad.getString("address_id"));
        return ok("添加成功", d);
    }

    private static JSONObject own(JSONObject u, String addressId) {
        JSONObject ad = Store.find(s().addresses, "address_id", addressId);
        return ad != null && ad.getString("user_id").equals(u.getString("user_id")) ? ad : null;
    }

    private static JSONObject editAddress(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(STALE, STALE_MSG);
        }
        JSONObject ad = own(u, r.p("address_id"));
        if (ad == null) {
            return err("1006", "收货地址不存在");
        }
        if (r.p("consignee").isEmpty() || r.p("mobile").isEmpty() || r.p("address").isEmpty()) {
            return err("1", "请填写完整的收货信息");
        }
        ad.put("consignee", r.p("consignee"));
        ad.put("mobile", r.p("mobile"));
        ad.put("address", r.p("address"));
        return ok("修改成功", null);
    }

    private static JSONObject removeAddress(Req r) {
        JSONObject u = s().session(r);
        if (u == null) {
            return err(STALE, STALE_MSG);
        }
        JSONObject ad = own(u, r.p("address_id"));
        if (ad == null) {
            return err("1006", "收货地址不存在");
        }
        s().addresses.remove(ad);
        return ok("删除成功", null);
    }
}
