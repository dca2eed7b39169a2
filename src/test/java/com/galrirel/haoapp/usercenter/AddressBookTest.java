/*
 * Robolectric tests of the user centre's address book, opened from MainActivity's menu: adding and
 * editing through AddAddressActivity, deleting through a long press and its dialog, and the form's
 * field and session checks. Each test checks the list on screen against ShopServer's address
 * records, the UserBasicInfo rows in the local database and the address_id kept in the "address"
 * preferences. Helpers fill and save the form from the intent the book recorded, reopen the list
 * by pausing and resuming, and post to the server directly when a test needs server-side state
 * first.
 */
package com.galrirel.haoapp.usercenter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.account.Accounts;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.shoppingcart.AddAddressActivity;
import com.galrirel.haoapp.shoppingcart.UserBasicInfo;
import com.lidroid.xutils.DbUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import net.alnovik.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The address book of the user centre, against the server's stand-in and the UserBasicInfo rows. */
@RunWith(AppTestRunner.class)
public class AddressBookTest {

    /** The seed user logs in, opens the menu and taps 收货地址. */
    private static ActivityController<CenterAddressManageActivity> openBook() {
        // Logs in before MainActivity is built, so the menu opens the address book for the seed
        // user.
        Accounts.login();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        home.findViewById(R.id.bn_address).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CenterAddressManageActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CenterAddressManageActivity> book = Robolectric.buildActivity(CenterAddressManageActivity.class, next).setup();
        Ui.settle();
        return book;
    }

    /** Fills the address form that the book opened, taps 保存 and waits for the answer. */
    private static AddAddressActivity save(Activity from, String name, String phone, String address) {
        // Builds the form from the intent the caller's screen recorded and consumes it, so each
        // add or edit must be tapped before save() is called.
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_add_address_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_add_address_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_add_address_detail_address)).setText(address);
        form.findViewById(R.id.btn_add_address).performClick();
        // Runs the server's answer, after which a successful form has finished.
        Ui.settle();
        return form;
    }

    /** The book's list as it shows when the user comes back to it. */
    private static ListView list(ActivityController<CenterAddressManageActivity> book) {
        // Pausing and resuming stands for coming back, which is when the book reloads. The idle
        // lets the rows lay out before children are read.
        book.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) book.get().findViewById(R.id.lv_addresslist);
    }

    /**
     * Reads the i-th laid-out child, the consignee and address joined by a space, e.g. "张三
     * 王府井大街1号".
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_address_manage_name)).getText() + " "
                + ((TextView) list.getChildAt(i).findViewById(R.id.tv_address_manage_address)).getText();
    }

    private static List<UserBasicInfo> rows() throws Exception {
        return DbUtils.create(RuntimeEnvironment.getApplication()).findAll(UserBasicInfo.class);
    }

    private static String selected() {
        PreferenceUtil prefs = new PreferenceUtil();
        prefs.init(RuntimeEnvironment.getApplication(), "address");
        // Returns null when no address has been selected yet.
        return prefs.getString("address_id", null);
    }

    /** The stand-in's records (its own fastjson objects, read as maps here). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> record(List<?> records, int i) {
        return (Map<String, Object>) records.get(i);
    }

    /** Posts a form to the stand-in as the app does, for state a test starts from. */
    static void post(String url, String... pairs) throws IOException {
        StringBuilder form = new StringBuilder();
        // Pairs alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException.
        // Only the values are URL-encoded.
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes(UTF_8));
        // Fails unless the body contains "code":"0", so the setup cannot silently fail.
        assertTrue(new String(c.getInputStream().readAllBytes(), UTF_8).contains("\"code\":\"0\""));
    }

    /** The dialog's button that reads label. */
    private static View labelled(Dialog dialog, String label) {
        // Finds the button by its text, since the test goes by the label shown on either button.
        for (int id : new int[] { R.id.dialog_exit_ok, R.id.dialog_exit_cancel }) {
            if (label.equals(((TextView) dialog.findViewById(id)).getText().toString())) {
                return dialog.findViewById(id);
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void addTwoEditOneDeleteOne() throws Exception {
        ActivityController<CenterAddressManageActivity> book = openBook();
        CenterAddressManageActivity screen = book.get();

        screen.findViewById(R.id.rl_address_manage_add_address).performClick();
        AddAddressActivity form = save(screen, "张三", "13900000001", "王府井大街1号");
        // If the form did not finish, the failure message is the latest toast, which gives the
        // form's reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), form.isFinishing());
        screen.findViewById(R.id.rl_address_manage_add_address).performClick();
        save(screen, "李四", "13900000002", "东单北大街2号");

        ListView list = list(book);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("张三 王府井大街1号", row(list, 0));
        assertEquals("李四 东单北大街2号", row(list, 1));
        List<?> held = ShopServer.data().addresses;
        assertEquals(2, held.size());
        // After two adds, the second address saved is the selected one.
        assertEquals(record(held, 1).get("address_id"), selected());

        // A tap edits the row.
        shadowOf(list).performItemClick(0);
        // Peeks without consuming the intent, so save() can still build the edit form from it.
        Intent edit = shadowOf(screen).peekNextStartedActivity();
        // action_type 2 opens the form in edit mode for that address_id.
        assertEquals(2, edit.getIntExtra("action_type", 0));
        assertEquals(record(held, 0).get("address_id"), edit.getStringExtra("address_id"));
        AddAddressActivity editForm = save(screen, "张三丰", "13900000001", "王府井大街8号");
        assertTrue(editForm.isFinishing());
        assertEquals("张三丰", record(held, 0).get("consignee"));
        assertEquals("王府井大街8号", record(held, 0).get("address"));
        // Editing the first address makes it the selected one again.
        assertEquals(record(held, 0).get("address_id"), selected());
        list = list(book);
        assertEquals("张三丰 王府井大街8号", row(list, 0));

        // A long press and 取消 keep the other one; a long press and 确定 delete it.
        list.getChildAt(1).performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您确定删除此地址吗?", ((TextView) ask.findViewById(R.id.dialog_exit_tv)).getText().toString());
        labelled(ask, "取消").performClick();
        // Advances the clock 500 ms so the dialog's delayed dismissal and action run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Ui.settle();
        assertFalse(ask.isShowing());
        // Cancel keeps both addresses, on the server and in the list.
        assertEquals(2, held.size());
        assertEquals(2, list.getAdapter().getCount());
        list.getChildAt(1).performLongClick();
        labelled(ShadowDialog.getLatestDialog(), "确定").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Ui.settle();
        assertEquals(1, held.size());
        assertEquals("张三丰", record(held, 0).get("consignee"));
        assertEquals(1, list.getAdapter().getCount());
        // The local UserBasicInfo rows follow the delete, leaving only the edited address.
        assertEquals(1, rows().size());
        assertEquals("张三丰", rows().get(0).getConsignee());
    }

    /** With no rows kept on the phone the book comes from the server, is kept and selects the first. */
    @Test
    public void listComesFromServerWhenNoRowsAreKept() throws Exception {
        // Posts with the logged-in user's token, so the server keeps both addresses before the
        // book is opened.
        String token = Accounts.login().tokenid;
        for (String place : new String[] { "南池子大街3号", "灯市口大街4号" }) {
            post("http://app.shop.example/home/user/setdeliveryaddress", "user_id", "1", "tokenid", token,
                    "username", "王五", "mobile", "13900000003", "address_info", place);
        }
        ListView list = list(openBook());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("王五 南池子大街3号", row(list, 0));
        assertEquals(2, rows().size());
        // The first server address becomes the selected one.
        assertEquals(record(ShopServer.data().addresses, 0).get("address_id"), selected());
    }

    /** The form checks each field before sending; a stale session logs out and asks for login. */
    @Test
    public void formChecksFieldsAndStaleSessionAsksForLogin() throws Exception {
        ActivityController<CenterAddressManageActivity> book = openBook();
        // Each case is name, phone, detail address and the expected toast. A phone starting with 2
        // is rejected, and a blank " " detail counts as empty.
        String[][] wrong = { { "", "13900000001", "x路", "联系人不为空" }, { "张三", "", "x路", "联系人电话不为空" },
                { "张三", "23900000001", "x路", "请输入正确的手机号" },
                { "张三", "13900000001", " ", "联系人详细地址不为空" } };
        for (String[] w : wrong) {
            book.get().findViewById(R.id.rl_address_manage_add_address).performClick();
            AddAddressActivity form = save(book.get(), w[0], w[1], w[2]);
            assertEquals(w[3], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
        }
        // No case reaches the server.
        assertTrue(ShopServer.data().addresses.isEmpty());

        // A different token on the server makes the app's session stale: the save is refused,
        // login opens, and the local user is cleared.
        record(ShopServer.data().users, 0).put("tokenid", "elsewhere");
        book.get().findViewById(R.id.rl_address_manage_add_address).performClick();
        AddAddressActivity form = save(book.get(), "张三", "13900000001", "王府井大街1号");
        assertFalse(form.isFinishing());
        assertTrue(ShopServer.data().addresses.isEmpty());
        assertEquals(LoginFragment.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertNull(Store.User.queryMe());
    }

    /** The form opened before login sends once the user has logged in; a stale answer without data logs out too. */
    @Test
    public void formOpenedLoggedOutSavesAfterLogin() throws Exception {
        // Built without an intent and before any login, so the first save opens login instead of
        // sending.
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_add_address_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_add_address_phone)).setText("13900000001");
        ((EditText) form.findViewById(R.id.et_add_address_detail_address)).setText("王府井大街1号");
        form.findViewById(R.id.btn_add_address).performClick();
        assertEquals(LoginFragment.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        Accounts.login();
        // Makes the endpoint answer code 1002 without data, which logs out as a stale session
        // does.
        ShopServer.data().broken.put("/home/user/setdeliveryaddress", "{\"code\":\"1002\",\"message\":\"登录已失效，请重新登录\"}");
        form.findViewById(R.id.btn_add_address).performClick();
        Ui.settle();
        assertEquals(LoginFragment.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertNull(Store.User.queryMe());

        Accounts.login();
        // With the endpoint answering normally again, the same form saves and finishes.
        ShopServer.data().broken.clear();
        form.findViewById(R.id.btn_add_address).performClick();
        Ui.settle();
        assertTrue(form.isFinishing());
        assertEquals("张三", record(ShopServer.data().addresses, 0).get("consignee"));
    }
}
