package com.galrirel.haoapp.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.MD5Util;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.model.UserInfo;
import com.galrirel.haoapp.shoppingcart.UserBasicInfo;
import com.galrirel.haoapp.usercenter.CenterAddressManageActivity;
import com.galrirel.haoapp.usercenter.CollectionFragment;
import com.lidroid.xutils.DbUtils;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Register with an SMS code, the agreement, log in, forgot password, log out. */
@RunWith(AppTestRunner.class)
public class AccountTest {
    /**
     * Not registered at the start; the forgot-password test expects 该手机号未注册 for it.
     */
    private static final String NEW = "13912345678";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast: if a click shows none, an earlier step's toast is still returned.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The stand-in's record of the user (its fastjson objects are read as maps here). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> serverUser(String mobile) {
        // Returns null when no user has that mobile.
        for (Object u : ShopServer.data().users) {
            if (mobile.equals(((Map<String, Object>) u).get("mobile"))) {
                return (Map<String, Object>) u;
            }
        }
        return null;
    }

    static <T extends Activity> T open(Class<T> screen, Intent started) {
        // Checks the started screen first, so a wrong navigation fails here; a null intent fails
        // with a NullPointerException.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Taps 获取验证码 and waits for the SMS code; returns the code the server sent (by SMS: the app never sees it). */
    static String requestCode(Activity screen, String smsType, String mobile) {
        type(screen, R.id.phone_edit, mobile);
        screen.findViewById(R.id.request_check_num_button).performClick();
        Ui.settle();
        // Keyed by type and number, e.g. "1:13912345678"; null when the server sent no code.
        return ShopServer.data().smsCodes.get(smsType + ":" + mobile);
    }

    @Test
    public void newUserRegistersLogsOutLogsInAndResetsPassword() {
        // No user is logged in at the start, so the header reads 登录/注册.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        TextView header = (TextView) main.findViewById(R.id.login_mobile);
        assertEquals("登录/注册", header.getText().toString());

        // 登录/注册 in the menu, then 注册 on the login screen.
        header.performClick();
        LoginFragment login = open(LoginFragment.class, shadowOf(main).getNextStartedActivity());
        login.findViewById(R.id.titlebar_linear_right).performClick();
        RegisterFragment reg = open(RegisterFragment.class, shadowOf(login).getNextStartedActivity());
        String code = requestCode(reg, "1", NEW);
        assertEquals("验证码已发送", toast());
        type(reg, R.id.check_num_edit, code);
        type(reg, R.id.password_edit, "abcd12");
        ((CheckBox) reg.findViewById(R.id.agreement_checkbox)).setChecked(true);
        reg.findViewById(R.id.register_button).performClick();
        Ui.settle();

        // Registered and logged in at once; the menu shows the number.
        assertTrue(reg.isFinishing());
        Map<String, Object> server = serverUser(NEW);
        // The server keeps the MD5 of the password, not the password itself.
        assertEquals(MD5Util.getMD5Str("abcd12"), server.get("password"));
        UserInfo me = Store.User.queryMe();
        assertTrue(me.isLogin());
        // The app keeps the same token the server issued.
        assertEquals(server.get("tokenid"), me.tokenid);
        assertEquals(NEW, header.getText().toString());
        // While logged in, the header is disabled and no longer opens the login screen.
        assertFalse(header.isEnabled());

        // 退出登录: the session ends on the server and the menu goes back to 登录/注册.
        main.findViewById(R.id.logout).performClick();
        Ui.settle();
        assertNull(Store.User.queryMe());
        // Logging out clears the token on the server too.
        assertNull(server.get("tokenid"));
        assertEquals("登录/注册", header.getText().toString());

        // Log in with the new number through the menu.
        header.performClick();
        login = open(LoginFragment.class, shadowOf(main).getNextStartedActivity());
        type(login, R.id.username_edit, NEW);
        type(login, R.id.password_edit, "abcd12");
        login.findViewById(R.id.login_button).performClick();
        Ui.settle();
        assertTrue(login.isFinishing());
        assertEquals("登录成功", toast());
        assertEquals(NEW, header.getText().toString());
        // Logs out again so that forgot password starts with no user logged in.
        main.findViewById(R.id.logout).performClick();
        Ui.settle();

        // Forgot password from the login screen: a code, a new password, then log in with it.
        header.performClick();
        login = open(LoginFragment.class, shadowOf(main).getNextStartedActivity());
        login.findViewById(R.id.forget_password_view).performClick();
        ForgetPassWordFragment forget = open(ForgetPassWordFragment.class, shadowOf(login).getNextStartedActivity());
        // requestCode runs first, as an argument, and its code is then typed.
        type(forget, R.id.check_num_edit, requestCode(forget, "2", NEW));
        type(forget, R.id.password_edit, "newpw99");
        forget.findViewById(R.id.ok_button).performClick();
        Ui.settle();
        assertTrue(forget.isFinishing());
        assertEquals("密码已重置，请重新登录", toast());
        assertEquals(MD5Util.getMD5Str("newpw99"), server.get("password"));
        // Accounts.login returns null here because a refused login leaves no user kept.
        assertNull("the old password no longer logs in", Accounts.login(NEW, "abcd12"));
        assertEquals("密码错误", toast());
        UserInfo again = Accounts.login(NEW, "newpw99");
        assertTrue(again.isLogin());
        // The app keeps the MD5 of the new password.
        assertEquals(MD5Util.getMD5Str("newpw99"), again.password);
        // The header follows a login made on a separate login screen, not only one opened from the
        // menu.
        assertEquals(NEW, header.getText().toString());
    }

    @Test
    public void agreementOpensFromRegisterAndShowsTheAssetPage() {
        RegisterFragment reg = Robolectric.buildActivity(RegisterFragment.class).setup().get();
        // agreement_checkbox1 opens the agreement; agreement_checkbox is the one that is ticked.
        reg.findViewById(R.id.agreement_checkbox1).performClick();
        AgreementAboutRegFragment page = open(AgreementAboutRegFragment.class, shadowOf(reg).getNextStartedActivity());
        assertEquals("服务协议", ((TextView) page.findViewById(R.id.titlebar_mid_text)).getText().toString());
        WebView web = (WebView) page.findViewById(R.id.web_view);
        String url = "file:///android_asset/serviceAgreement.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // 刷新 loads the page again.
        web.loadUrl("about:blank");
        page.findViewById(R.id.titlebar_linear_right).performClick();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void registerChecksShowTheCodesOwnMessages() {
        RegisterFragment reg = Robolectric.buildActivity(RegisterFragment.class).setup().get();
        Button getCode = (Button) reg.findViewById(R.id.request_check_num_button);
        View register = reg.findViewById(R.id.register_button);
        // The checks come in order: agreement, number, code, code requested, then password.
        register.performClick();
        assertEquals("请先阅读并同意服务协议", toast());
        ((CheckBox) reg.findViewById(R.id.agreement_checkbox)).setChecked(true);
        register.performClick();
        assertEquals("请输入手机号码", toast());
        // Does not start with 1, 10 digits, 12 digits; register and 获取验证码 give the same message.
        for (String bad : new String[] { "23912345678", "1391234567", "139123456789" }) {
            type(reg, R.id.phone_edit, bad);
            register.performClick();
            assertEquals(bad, "请输入正确的手机号码", toast());
            getCode.performClick();
            assertEquals(bad, "请输入正确的手机号码", toast());
        }
        type(reg, R.id.phone_edit, NEW);
        register.performClick();
        assertEquals("请输入验证码", toast());
        type(reg, R.id.check_num_edit, "123456");
        register.performClick();
        // A code typed before any was requested is refused here, with no request.
        assertEquals("请先获取验证码", toast());

        // A number that is registered already: the server says so and the button is free again.
        assertNull(requestCode(reg, "1", Accounts.SEED_MOBILE));
        assertEquals("该手机号已注册", toast());
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // A new number: the 60 s countdown runs; a wrong code and bad passwords are refused here.
        String code = requestCode(reg, "1", NEW);
        // After one second the countdown shows; only its start is compared, so the seconds left
        // are not pinned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(getCode.isClickable());
        assertTrue(getCode.getText().toString().startsWith("60秒后可重新获取验证码("));
        // Picks a code that surely differs from the one sent.
        type(reg, R.id.check_num_edit, code.equals("111111") ? "222222" : "111111");
        register.performClick();
        assertEquals("请输入密码", toast());
        // 3 and 13 characters, just outside the 4 to 12 range.
        for (String pwd : new String[] { "abc", "abcdefghijklm" }) {
            type(reg, R.id.password_edit, pwd);
            register.performClick();
            assertEquals(pwd, "密码长度为4到12位", toast());
        }
        // The server checks the code: a wrong one is refused there; a number other than the one
        // the code went to is refused here.
        type(reg, R.id.password_edit, "abcd12");
        // The wrong code passes the checks here, so the answer comes from the server and needs
        // settle.
        register.performClick();
        Ui.settle();
        assertEquals("验证码错误", toast());
        // A number other than the one the code went to is refused without a request, so no settle
        // comes before the toast check.
        type(reg, R.id.phone_edit, "13912345679");
        type(reg, R.id.check_num_edit, code);
        register.performClick();
        assertEquals("验证码输入错误", toast());
        Ui.settle();
        assertNull("nothing was registered", serverUser(NEW));
        // 60 s of clock time runs the countdown out and frees the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isClickable());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    @Test
    public void forgotPasswordChecksTheNumberAndTheCode() {
        ForgetPassWordFragment forget = Robolectric.buildActivity(ForgetPassWordFragment.class).setup().get();
        View ok = forget.findViewById(R.id.ok_button);
        ok.performClick();
        assertEquals("请输入手机号码", toast());
        // An unregistered number gets no code for a password reset.
        assertNull(requestCode(forget, "2", NEW));
        assertEquals("该手机号未注册", toast());

        String code = requestCode(forget, "2", Accounts.SEED_MOBILE);
        type(forget, R.id.check_num_edit, code.equals("111111") ? "222222" : "111111");
        type(forget, R.id.password_edit, "newpw99");
        ok.performClick();
        Ui.settle();
        assertEquals("验证码错误", toast());
        type(forget, R.id.check_num_edit, code);
        // The right code with a short password is refused here, before any request.
        type(forget, R.id.password_edit, "abc");
        ok.performClick();
        assertEquals("密码长度为4到12位", toast());
        Ui.settle();
        assertFalse(forget.isFinishing());
        // The seed user's password on the server is still the original.
        assertEquals(MD5Util.getMD5Str(Accounts.SEED_PASSWORD), serverUser(Accounts.SEED_MOBILE).get("password"));
    }

    @Test
    public void loginRefusalsAndTheOrderScreensBackFlag() {
        // The extra tag 6 opens login from the order screens; Utils.isOutBack carries the outcome
        // back.
        Intent fromOrders = new Intent(RuntimeEnvironment.getApplication(), LoginFragment.class).putExtra("tag", 6);
        LoginFragment login = Robolectric.buildActivity(LoginFragment.class, fromOrders).setup().get();
        View button = login.findViewById(R.id.login_button);
        button.performClick();
        assertEquals("请输入手机号码", toast());
        // A password alone is not enough: the number is checked first.
        type(login, R.id.password_edit, Accounts.SEED_PASSWORD);
        button.performClick();
        assertEquals("请输入手机号码", toast());
        type(login, R.id.username_edit, Accounts.SEED_MOBILE);
        type(login, R.id.password_edit, "");
        button.performClick();
        assertEquals("请输入密码", toast());
        type(login, R.id.password_edit, "654321");
        button.performClick();
        Ui.settle();
        assertEquals("密码错误", toast());
        assertFalse(login.isFinishing());
        assertNull(Store.User.queryMe());
        // Set to true first, so the check after back proves back cleared it.
        Utils.isOutBack = true;
        login.findViewById(R.id.titlebar_linear_left).performClick();
        assertFalse("back from login tells the order screen to stay", Utils.isOutBack);

        login = Robolectric.buildActivity(LoginFragment.class, fromOrders).setup().get();
        type(login, R.id.username_edit, Accounts.SEED_MOBILE);
        type(login, R.id.password_edit, Accounts.SEED_PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        Ui.settle();
        assertTrue(login.isFinishing());
        assertTrue(Utils.isOutBack);
        // The caller gets result code 1 after a login from the order screens.
        assertEquals(1, shadowOf(login).getResultCode());
        // A logged-in user who opens the login screen is sent straight back.
        LoginFragment again = Robolectric.buildActivity(LoginFragment.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Accounts.SEED_MOBILE, ((EditText) again.findViewById(R.id.username_edit)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loginFromAMenuItemSendsPushIdsCachesAddressesAndReplaysTheItem() throws Exception {
        Map<String, Object> seed = serverUser(Accounts.SEED_MOBILE);
        // Built through the user record's own class and no-argument constructor, so the address is
        // the same kind of object as the server's records.
        Map<String, Object> address = (Map<String, Object>) seed.getClass().getConstructor().newInstance();
        address.put("address_id", "77");
        address.put("user_id", seed.get("user_id"));
        address.put("consignee", "张三");
        address.put("mobile", Accounts.SEED_MOBILE);
        address.put("address", "王府井大街1号");
        ((List<Object>) (List<?>) ShopServer.data().addresses).add(address);
        // A push binding set beforehand, so the login has ids to send.
        Store.Push.setBind(true, "app1", "pushuser9", "channel9");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        main.findViewById(R.id.bn_address).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        // The menu passes its item in the action extra; after login, that item's screen is
        // started.
        assertEquals("2", toLogin.getStringExtra("action"));
        LoginFragment login = open(LoginFragment.class, toLogin);
        type(login, R.id.username_edit, Accounts.SEED_MOBILE);
        type(login, R.id.password_edit, Accounts.SEED_PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        Ui.settle();

        assertEquals("pushuser9", seed.get("push_user_id"));
        assertEquals("channel9", seed.get("channel_id"));
        assertEquals("1", seed.get("device_type"));
        assertEquals(MD5Util.getMD5Str(Accounts.SEED_PASSWORD), Store.User.queryMe().password);
        // The address is kept in preferences and in the app's database.
        assertEquals("77", main.getSharedPreferences("address", 0).getString("address_id", null));
        List<UserBasicInfo> cached = DbUtils.create(main).findAll(UserBasicInfo.class);
        assertEquals(1, cached.size());
        assertEquals("王府井大街1号", cached.get(0).getAddress());
        // The menu replays 收货地址 now that the user is logged in.
        assertEquals(CenterAddressManageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Accounts.SEED_MOBILE, ((TextView) main.findViewById(R.id.login_mobile)).getText().toString());
    }

    @Test
    public void staleSessionLogsTheUserOutToTheLoginScreen() {
        Accounts.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        TextView header = (TextView) main.findViewById(R.id.login_mobile);
        assertEquals(Accounts.SEED_MOBILE, header.getText().toString());
        // The session ends on the server (another phone reset the password).
        serverUser(Accounts.SEED_MOBILE).remove("tokenid");

        main.findViewById(R.id.bn_collection).performClick();
        CollectionFragment collections = open(CollectionFragment.class, shadowOf(main).getNextStartedActivity());
        // The collection request fails, and the app ends the session and opens login.
        Ui.settle();
        assertEquals("登录已过期，请重新登录", toast());
        assertNull(Store.User.queryMe());
        assertEquals(LoginFragment.class.getName(),
                shadowOf(collections).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录/注册", header.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.logout).getVisibility());
    }
}
