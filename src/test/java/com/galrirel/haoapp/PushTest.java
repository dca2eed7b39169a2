/*
 * Drives the app's push handling with the broadcasts the push service would send. Each test then
 * checks the stored push binding (Store.Push), the stored user (Store.User), the test shop
 * server's record of the seed user, and the activities or notifications that follow. Every test
 * starts from the server's seed data, restored by the runner. The helpers send broadcasts, log the
 * seed user in, post forms straight to the server and read its user record.
 */
package com.galrirel.haoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.galrirel.haoapp.account.Accounts;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.main.SplashActivity;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.order.OrderDetail;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import shopserver.ShopServer;

/** The push receiver: bind and silent re-login, message notification, notification clicks, unbind. */
@RunWith(AppTestRunner.class)
public class PushTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A returning user: the next start skips the guide. */
    private static void notFirstStart() {
        // With config/isfirst set to false before the app starts, splash goes on to MainActivity,
        // which the tests below rely on.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isfirst", false).commit();
    }

    /** The seed user logged in once and kept by the app, then the process restarted (logged-in flag lost). */
    private static UserInfo storedLoggedOut() {
        // Only the logged-in flag is cleared; the stored token and password stay, and the first
        // test compares them later.
        UserInfo me = Accounts.login();
        assertTrue(me.isLogin());
        me.setLogined(false);
        return me;
    }

    /** The push service's broadcast to the app, then the app's requests answered. */
    private static void push(String action, Object... extras) {
        // setPackage limits the broadcast to this app's receivers.
        Intent intent = new Intent(action).setPackage(app().getPackageName());
        // Extras come as name and value pairs. An Integer value is put as an int extra and any
        // other value as a String.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        app().sendBroadcast(intent);
        Ui.settle();
    }

    private static void bind(int errorCode) {
        // The ids are fixed test values. errorCode 0 is a successful bind; the last test shows
        // that code 1 leaves nothing bound.
        push(PushConstants.ACTION_RECEIVE, PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND,
                PushConstants.EXTRA_ERROR_CODE, errorCode, PushConstants.EXTRA_APP_ID, "1234567",
                PushConstants.EXTRA_USER_ID, "700000000000000001", PushConstants.EXTRA_CHANNEL_ID, "3000000000000000007");
    }

    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Posts the form to the stand-in as the app does and returns its answer's data. */
    private static JSONObject post(String path, String form) throws Exception {
        // Posts outside the app, to set up server data that the app then reads.
        HttpURLConnection c = (HttpURLConnection) new URL("http://app.shop.example" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        JSONObject answer = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Any code other than "0" fails the test and shows the server's message.
        assertEquals(answer.getString("message"), "0", answer.getString("code"));
        return answer.getJSONObject("data");
    }

    /** The stand-in's record of the seed user (its own fastjson object, read as a Map). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> serverUser() {
        // Index 0 is the seed user. Changes made to this map change what the server answers later;
        // the password test below relies on this.
        return (Map<String, Object>) ShopServer.data().users.get(0);
    }

    @Test
    public void startBindsAndLogsInStoredUserThenUnbinds() {
        UserInfo before = storedLoggedOut();
        notFirstStart();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app(), SplashActivity.class.getName());
        // Idling one second lets splash's delayed hand-off run, so it has already started
        // MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Ui.settle();

        // Starting the app brought a push bind, and the bind's ids reached both the local store
        // and the server's record.
        assertTrue(Store.Push.isBind());
        Map<String, Object> server = serverUser();
        assertNotNull(Store.Push.getUserId());
        assertEquals(Store.Push.getUserId(), server.get("push_user_id"));
        assertEquals(Store.Push.getChannelId(), server.get("channel_id"));
        UserInfo me = Store.User.queryMe();
        assertTrue("the bind logged the stored user in", me.isLogin());
        // A new token shows that a fresh login took place, using the stored password, which stays
        // unchanged.
        assertNotEquals(before.tokenid, me.tokenid);
        assertEquals(server.get("tokenid"), me.tokenid);
        assertEquals(before.password, me.password);
        assertEquals("the menu shows the user", Accounts.SEED_MOBILE,
                ((TextView) home.findViewById(R.id.login_mobile)).getText().toString());

        // stopWork unbinds; the binding is cleared only once the main looper runs.
        PushManager.stopWork(app());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Store.Push.isBind());
    }

    @Test
    public void messageShowsNotificationThatOpensMainWithTalk() throws Exception {
        notFirstStart();
        // The message body is JSON; its talk_id decides whether a notification is posted.
        push(PushConstants.ACTION_MESSAGE, PushConstants.EXTRA_MESSAGE, "{\"talk_id\":\"77\"}");

        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager nm = shadowOf(manager);
        // The notification is posted with id 5.
        Notification n = nm.getNotification(5);
        assertEquals("通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您收到了一个订单", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        // Sending the content intent starts splash, which passes talk_id and lunch_type "push" on
        // to MainActivity.
        n.contentIntent.send();
        Intent start = nextStarted();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("77", main.getStringExtra("talk_id"));
        assertEquals("push", main.getStringExtra("lunch_type"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Ui.settle();
        assertFalse(home.isFinishing());

        // A message without talk_id shows nothing.
        manager.cancelAll();
        // cancelAll above removed the first notification, so a missing id 5 here means this
        // message posted none.
        push(PushConstants.ACTION_MESSAGE, PushConstants.EXTRA_MESSAGE, "{\"order_id\":\"3\"}");
        assertNull(nm.getNotification(5));
    }

    @Test
    public void orderNotificationClickOpensOrderDetail() throws Exception {
        UserInfo me = Accounts.login();
        // Sets up a real order on the server first: an address for the seed user, then an order of
        // 3 of goods 105 sent to it.
        String address = post("/home/user/setdeliveryaddress", "user_id=1&tokenid=" + me.tokenid + "&username=Zhang&mobile="
                + Accounts.SEED_MOBILE + "&address_info=Wangfujing%201").getString("address_id");
        JSONObject placed = post("/home/order/submitorder", "user_id=1&pay_type=1&payment_mode=1&shops_id=1&address_id=" + address
                + "&goodslist=" + URLEncoder.encode("[{\"goods_id\":\"105\",\"goods_num\":\"3\"}]", "UTF-8"));
        int id = placed.getIntValue("order_id");
        // Clearing earlier starts makes nextStarted return only what this click opened.
        shadowOf(app()).clearNextStartedActivities();
        // Custom content with code 1016 and an order_id opens that order's detail screen.
        push(PushConstants.ACTION_NOTIFICATION_CLICK, PushConstants.EXTRA_TITLE, "订单", PushConstants.EXTRA_DESCRIPTION,
                "您的订单已接单", PushConstants.EXTRA_CUSTOM_CONTENT, "{\"code\":1016,\"order_id\":" + id + "}");

        Intent open = nextStarted();
        assertEquals(OrderDetail.class.getName(), open.getComponent().getClassName());
        // order_push "1" marks the detail screen as opened from a push.
        assertEquals("1", open.getStringExtra("order_push"));
        OrderDetail detail = Robolectric.buildActivity(OrderDetail.class, open).setup().get();
        Ui.settle();
        // The detail screen loads the order from the server and shows its number and the address
        // set up above, decoded from the form.
        assertEquals(placed.getString("order_sn"), ((TextView) detail.findViewById(R.id.tv_order_id)).getText().toString());
        assertEquals("Wangfujing 1", ((TextView) detail.findViewById(R.id.tv_user_address)).getText().toString());
        assertEquals("the order lists reload on return", "1",
                app().getSharedPreferences("orderpush", Context.MODE_PRIVATE).getString("orderpush", null));
    }

    @Test
    public void bindLogsInOnlyAStoredLoggedOutUserWithItsPassword() {
        // No stored user: a failed bind keeps no ids and logs nobody in.
        bind(1);
        assertFalse(Store.Push.isBind());
        assertNull(Store.User.queryMe());

        // A stored logged-out user is logged in even when the bind failed, without push ids.
        storedLoggedOut();
        // The failed bind still logs in the stored user, but no push ids reach the server.
        bind(1);
        assertTrue(Store.User.queryMe().isLogin());
        assertNull(serverUser().get("push_user_id"));

        // Already logged in: the ids are kept, no new login (the token stays).
        Object token = serverUser().get("tokenid");
        // The server's push_user_id is still unset after this, so in these cases the ids reached
        // the server only together with a re-login.
        bind(0);
        assertTrue(Store.Push.isBind());
        assertEquals(token, serverUser().get("tokenid"));
        assertNull(serverUser().get("push_user_id"));

        // A stored password the server refuses leaves the user logged out.
        Store.User.queryMe().setLogined(false);
        // Changing the server's password makes the stored one wrong.
        serverUser().put("password", "0000");
        bind(0);
        assertFalse(Store.User.queryMe().isLogin());
        // The refused login leaves the old token in place.
        assertEquals(token, Store.User.queryMe().tokenid);

        // A failed unbind keeps the binding.
        push(PushConstants.ACTION_RECEIVE, PushConstants.EXTRA_METHOD, PushConstants.METHOD_UNBIND,
                PushConstants.EXTRA_ERROR_CODE, 1);
        // With error code 1 the binding stays, unlike the stopWork unbind in the first test.
        assertTrue(Store.Push.isBind());
    }

    @Test
    public void talkClickStartsSplashAsPushOtherCodesNothing() {
        // Code 1020 with a talk_id starts splash. The start comes from a receiver rather than an
        // activity, which is why FLAG_ACTIVITY_NEW_TASK is needed.
        push(PushConstants.ACTION_NOTIFICATION_CLICK, PushConstants.EXTRA_CUSTOM_CONTENT, "{\"code\":1020,\"talk_id\":\"9\"}");
        Intent start = nextStarted();
        assertEquals(SplashActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("push", start.getStringExtra("lunch_type"));
        assertEquals("9", start.getStringExtra("talk_id"));
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Code 1017 starts nothing, even though an order id is present.
        push(PushConstants.ACTION_NOTIFICATION_CLICK, PushConstants.EXTRA_CUSTOM_CONTENT, "{\"code\":1017,\"order_id\":3}");
        assertNull(nextStarted());
    }
}
