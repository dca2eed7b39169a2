/*
 * Exercises the user centre's menu and the about screen under Robolectric: each test builds the
 * home screen, clicks a menu view, then inspects the started intent, the latest dialog or toast,
 * the clipboard or ShareSDK.SHARED. Sharing goes through cn.sharesdk.framework.Platform, whose
 * share copies its parameters plus the platform name into the static ShareSDK.SHARED list and
 * posts onComplete to the main looper, so success toasts appear only after idling it. The version
 * check answers from a record in ShopServer.data(), which tests edit before opening the about
 * screen to pick a forced, optional or up-to-date answer.
 */
package com.galrirel.haoapp.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.account.Accounts;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.order.MyOrderFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The user centre's menu: share the app, clear the image cache, about, version check, hotline. */
@RunWith(AppTestRunner.class)
public class UserCenterTest {

    /**
     * No login is done here; the returned screen has settled its startup work.
     */
    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        return home;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the menu item and returns the screen it starts, as that screen's class name. */
    private static Intent tap(MainActivity home, int id) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a later call sees
        // only activities started after this one.
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static AboutUsFragment about(MainActivity home) {
        Intent next = tap(home, R.id.bn_about);
        assertEquals(AboutUsFragment.class.getName(), next.getComponent().getClassName());
        // The intent is replayed into a real AboutUsFragment so its views can be clicked and its
        // started intents read.
        return Robolectric.buildActivity(AboutUsFragment.class, next).setup().get();
    }

    /** The app's alert toast closes itself after 1.5 s (a real timer). */
    static void alertGoes(Dialog alert) throws InterruptedException {
        // The timer runs on real time, so the test sleeps past it (1600 ms against 1.5 s) and then
        // idles the main looper so the work it queued runs before the check.
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    /** The stand-in's version record (its own fastjson object, read as a map here). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> serverVersion() throws Exception {
        // The version field is read by reflection and cast to a map; edits through it change what
        // later version checks in the same test answer.
        return (Map<String, Object>) ShopServer.data().getClass().getField("version").get(ShopServer.data());
    }

    @Test
    public void shareTheAppToWechat() {
        // SHARED is a static list, so it is cleared before and after the share to keep each test's
        // count starting at zero.
        ShareSDK.SHARED.clear();
        MainActivity home = home();
        home.findViewById(R.id.bn_share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.wechat).performClick();
        // Choosing a platform closes the sheet and records exactly one share with its platform
        // name and the download link.
        assertFalse(sheet.isShowing());
        assertEquals(1, ShareSDK.SHARED.size());
        Map<String, Object> shared = ShareSDK.SHARED.get(0);
        assertEquals("Wechat", shared.get("platform"));
        assertEquals("http://www.shop-demo.example/download", shared.get("url"));
        // The shared image is a file the app provides; the check only needs it to be non-empty.
        assertTrue(new File((String) shared.get("imagePath")).length() > 0);
        // share posts onComplete to the main looper, so the success toast exists only after idling
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        ShareSDK.SHARED.clear();
    }

    /** 复制链接 puts the download link on the clipboard and shares nothing. */
    @Test
    public void copyLinkSharesNothing() {
        ShareSDK.SHARED.clear();
        MainActivity home = home();
        home.findViewById(R.id.bn_share).performClick();
        // Copying the link fills the clipboard and shows a toast, and SHARED stays empty because
        // no platform's share is called.
        ShadowDialog.getLatestDialog().findViewById(R.id.copy_html).performClick();
        ClipboardManager clip = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.shop-demo.example/download", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪切板", ShadowToast.getTextOfLatestToast());
        assertTrue(ShareSDK.SHARED.isEmpty());
    }

    @Test
    public void clearTheImageCache() throws Exception {
        MainActivity home = home();
        // The file the image loader's disc cache uses for that URL gets three bytes, so the clear
        // has something to remove.
        File cached = ImageLoader.getInstance().getDiscCache().get("http://img.shop.example/shop1.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
        home.findViewById(R.id.bn_clearCache).performClick();
        // The file is gone straight after the click, before any settling; the result comes in the
        // app's alert dialog rather than a toast, and alertGoes checks it closes itself.
        assertFalse(cached.exists());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("清理成功", text(alert.getWindow().getDecorView(), R.id.alert_toast_msg));
        alertGoes(alert);
    }

    /** About shows the version; the manual check offers the stand-in's newer version (forced here), then says it is the latest. */
    @Test
    public void aboutChecksForANewerVersion() throws Exception {
        // upgrade_type 1 forces the upgrade: the update dialog can't be cancelled, and its OK
        // button starts a VIEW intent for the download link and finishes the about screen.
        serverVersion().put("upgrade_type", "1");
        MainActivity home = home();
        AboutUsFragment about = about(home);
        assertEquals("Android V1.0", text(about.getWindow().getDecorView(), R.id.version));

        about.findViewById(R.id.bn_version).performClick();
        Ui.settle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("http://api.shop.example/download/haoapp-1.1.apk", text(update.getWindow().getDecorView(), R.id.updata_context));
        assertFalse("a forced upgrade can't be put off", shadowOf(update).isCancelable());
        update.findViewById(R.id.dialog_updata_ok).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://api.shop.example/download/haoapp-1.1.apk", download.getDataString());
        assertTrue(about.isFinishing());

        // Setting the server version to 1.0 makes the check answer with a toast and leave no
        // update dialog showing.
        serverVersion().put("version", "1.0");
        AboutUsFragment again = about(home);
        again.findViewById(R.id.bn_version).performClick();
        Ui.settle();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** An optional upgrade can be put off: 取消 keeps the screen. */
    @Test
    public void optionalUpgradeCanBePutOff() throws Exception {
        // upgrade_type 0 makes the dialog cancelable; its cancel button closes it, keeps the about
        // screen and starts nothing.
        serverVersion().put("upgrade_type", "0");
        AboutUsFragment about = about(home());
        about.findViewById(R.id.bn_version).performClick();
        Ui.settle();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(update).isCancelable());
        update.findViewById(R.id.dialog_updata_cancel).performClick();
        assertFalse(update.isShowing());
        assertFalse(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void hotlineOpensTheDialer() {
        AboutUsFragment about = about(home());
        about.findViewById(R.id.rl_callme).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer with the hotline number; it places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    /** Logged out, the items that need an account ask for login first, and go on after it. */
    @Test
    public void menuItemNeedingLoginAsksForItFirst() {
        MainActivity home = home();
        assertEquals("登录/注册", text(home.getWindow().getDecorView(), R.id.login_mobile));
        assertEquals(View.GONE, home.findViewById(R.id.logout).getVisibility());
        // Each pair holds a menu view id, as a string so it fits the array and is parsed back, and
        // the action extra its login intent must carry: address 2, orders 1, collections 3.
        String[][] items = { { "" + R.id.bn_address, "2" }, { "" + R.id.bn_myorder, "1" }, { "" + R.id.bn_collection, "3" } };
        // login keeps the last intent, from the collections item, so after logging in the app goes
        // on to CollectionFragment.
        Intent login = null;
        for (String[] item : items) {
            login = tap(home, Integer.parseInt(item[0]));
            assertEquals(LoginFragment.class.getName(), login.getComponent().getClassName());
            assertEquals(item[1], login.getStringExtra("action"));
        }

        // Logging in with the seed account finishes the login screen; home then starts the screen
        // for the kept action, shows the mobile number and reveals the logout button.
        LoginFragment screen = Robolectric.buildActivity(LoginFragment.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.username_edit)).setText(Accounts.SEED_MOBILE);
        ((EditText) screen.findViewById(R.id.password_edit)).setText(Accounts.SEED_PASSWORD);
        screen.findViewById(R.id.login_button).performClick();
        Ui.settle();
        assertTrue(screen.isFinishing());
        assertEquals(CollectionFragment.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Accounts.SEED_MOBILE, text(home.getWindow().getDecorView(), R.id.login_mobile));
        assertEquals(View.VISIBLE, home.findViewById(R.id.logout).getVisibility());

        // Logged in, the item opens at once.
        assertEquals(MyOrderFragment.class.getName(), tap(home, R.id.bn_myorder).getComponent().getClassName());
    }
}
