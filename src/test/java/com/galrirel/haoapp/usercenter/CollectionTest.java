/*
 * Drives the collections screen under Robolectric against the in-process ShopServer. Each test
 * logs the seed user in and seeds collections, either by posting to the collect endpoint or by
 * writing ShopServer.data().collects directly. It then opens CollectionFragment through the home
 * screen's collection button and checks rows, started intents, dialogs, toasts and the server's
 * records. The helpers run in order: home builds a settled MainActivity, and open needs it to
 * click through. row and longPress find a shop by the text of its name view among the list's
 * attached children, so they only see rows laid out on screen. Ui.settle follows actions that
 * reach the server, so answers arrive before asserting.
 */
package com.galrirel.haoapp.usercenter;

import static com.galrirel.haoapp.usercenter.AddressBookTest.post;
import static com.galrirel.haoapp.usercenter.AddressBookTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.account.Accounts;
import com.galrirel.haoapp.account.LoginFragment;
import com.galrirel.haoapp.db.Store;
import com.galrirel.haoapp.main.Home;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.MarketDetail;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** My collections, opened from the user centre's menu. */
@RunWith(AppTestRunner.class)
public class CollectionTest {

    /** The seed user logs in, having collected these shops first, and the home screen opens. */
    private static MainActivity home(String... collected) throws Exception {
        // The collect endpoint takes user_id 1 with this token; shops are collected in argument
        // order, which the partner test relies on when it expects the last one first.
        String token = Accounts.login().tokenid;
        for (String id : collected) {
            post("http://app.shop-service.example/home/shops/collect", "user_id", "1", "tokenid", token, "shops_id", id);
        }
        // The home screen is built only after the collections exist, and settling lets its startup
        // requests finish before it is returned.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle();
        return home;
    }

    private static ActivityController<CollectionFragment> open(MainActivity home) {
        // The button starts CollectionFragment by intent, so the intent is taken from the shadow
        // and replayed into a new controller whose setup runs create, start and resume.
        home.findViewById(R.id.bn_collection).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CollectionFragment.class.getName(), next.getComponent().getClassName());
        ActivityController<CollectionFragment> screen = Robolectric.buildActivity(CollectionFragment.class, next).setup();
        Ui.settle();
        return screen;
    }

    /** The position (the list's header is 0) of that shop's row, or -1. */
    private static int row(ListView list, String name) {
        // A child without a tv_mname view, such as the header, is skipped by the null check;
        // adding getFirstVisiblePosition turns the child index into an adapter position, so the
        // first shop below the header is 1.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.tv_mname);
            if (t != null && name.contentEquals(t.getText())) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    /** Long-presses that shop's row and returns the dialog it opens. */
    private static Dialog longPress(ListView list, String name) {
        // The shop's row must be laid out on screen, since the position from row is turned back
        // into a child index here.
        list.getChildAt(row(list, name) - list.getFirstVisiblePosition()).performLongClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void collectAShopSeeItOpenItAndCancelIt() throws Exception {
        // Logging in first makes Home.open show the logged-in home; the shop is then tapped by its
        // index among the home list's names.
        Accounts.login();
        MainActivity home = Home.open();
        Intent detail = Home.tapShop(home, Home.shops(home).indexOf("鲜果园(南池子店)"));
        assertEquals(MarketDetail.class.getName(), detail.getComponent().getClassName());
        MarketDetail shop = Robolectric.buildActivity(MarketDetail.class, detail).setup().get();
        Ui.settle();
        shop.findViewById(R.id.detail_collect).performClick();
        Ui.settle();
        UserCenterTest.alertGoes(ShadowDialog.getLatestDialog());
        // held is the server's live list, so checking it empty later shows the cancel reached the
        // server.
        List<?> held = ShopServer.data().collects;
        assertEquals(1, held.size());
        assertEquals("3", record(held, 0).get("shops_id"));

        ActivityController<CollectionFragment> screen = open(home);
        ListView list = (ListView) screen.get().findViewById(R.id.listview);
        // Position 1 is the first shop row, right after the header.
        assertEquals(1, row(list, "鲜果园(南池子店)"));

        // A tap opens the shop (not a partner: its detail page), with no distance.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(MarketDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("shops_id"));
        // dis is passed empty because the collections list has no distance to give.
        assertEquals("", opened.getStringExtra("dis"));
        // Pausing and resuming reloads the list, and the shop is still the first row afterwards.
        screen.pause().resume();
        Ui.settle();
        assertEquals(1, row(list, "鲜果园(南池子店)"));

        // A long press asks; 确定 cancels the collection.
        Dialog ask = longPress(list, "鲜果园(南池子店)");
        assertEquals("您是否要取消收藏？", ((TextView) ask.findViewById(R.id.dialog_exit_tv)).getText().toString());
        // In this dialog dialog_exit_cancel is the confirming button and cancels the collection;
        // dialog_exit_ok, used in the next test, only closes it.
        ask.findViewById(R.id.dialog_exit_cancel).performClick();
        Ui.settle();
        assertTrue(held.isEmpty());
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // With the last collection gone the empty-state view shows and the list is hidden.
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ll_favorite_no).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    /** A partner shop opens its goods list; a full page offers more; 取消 keeps the collection, as does a refused cancel. */
    @Test
    public void partnerShopPagingAndKeepingTheCollection() throws Exception {
        // Ten collections fill one page, so the load-more footer shows; shop 1 is collected last
        // and is the partner shop tapped below.
        ActivityController<CollectionFragment> screen = open(home("2", "3", "4", "5", "6", "7", "8", "9", "10", "1"));
        // The stored user's token is kept for the direct cancel request further down.
        String token = Store.User.queryMe().tokenid;
        ListView list = (ListView) screen.get().findViewById(R.id.listview);
        View more = screen.get().findViewById(R.id.xlistview_footer_content);
        assertEquals("latest first", 1, row(list, "邻家便利店(王府井店)"));
        assertEquals(View.VISIBLE, more.getVisibility());

        // The partner shop opens GoodsList instead of MarketDetail, carrying its minimum price,
        // free-delivery threshold and is_yingye value.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(GoodsList.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("shops_id"));
        assertEquals("", opened.getStringExtra("dis"));
        assertEquals(20.0, opened.getDoubleExtra("minprice", -1), 0);
        assertEquals("39", opened.getStringExtra("freedeliverymaxprice"));
        assertEquals("1", opened.getStringExtra("is_yingye"));

        // The second page is empty: the rows stay and load-more goes.
        more.performClick();
        Ui.settle();
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(10 + 2, list.getAdapter().getCount());

        // Scrolling to the top and idling the looper lays out the first shop's row again before
        // longPress looks for it.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing dialog_exit_ok closes the dialog and all ten collections remain on the server.
        longPress(list, "邻家便利店(王府井店)").findViewById(R.id.dialog_exit_ok).performClick();
        Ui.settle();
        assertEquals(10, ShopServer.data().collects.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Cancelled elsewhere meanwhile: the server refuses and the row stays.
        post("https://api.market.example/home/shops/cancelcollect", "user_id", "1", "tokenid", token, "shops_id", "1");
        longPress(list, "邻家便利店(王府井店)").findViewById(R.id.dialog_exit_cancel).performClick();
        Ui.settle();
        assertEquals("取消失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row(list, "邻家便利店(王府井店)"));
    }

    /** A broken or failed answer is told; a failed page is asked for again, and a return starts over from page 1. */
    @Test
    public void failedPagesAreAskedAgainAndAReturnStartsOver() throws Exception {
        // home() with no arguments only logs in; the loop writes twelve collections with ids i %
        // 10 + 1, so i = 0..9 gives 1..10 and i = 10, 11 give 1 and 2: a full page of ten and a
        // second page of two.
        MainActivity home = home();
        for (int i = 0; i < 12; i++) {
            ShopServer.data().collects.add(new JSONObject(true).fluentPut("user_id", "1").fluentPut("shops_id", String.valueOf(i % 10 + 1)));
        }
        Map<String, String> broken = ShopServer.data().broken;
        // An HTML body for the collections endpoint fails the first load with the network error
        // toast; that screen is finished at once since only the toast matters.
        broken.put("/home/shops/mycollectshops", "<html>Bad Gateway</html>");
        open(home).get().finish();
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        broken.clear();
        // With the override cleared a new screen loads page 1: 10 shops + 2 = 12.
        ActivityController<CollectionFragment> screen = open(home);
        ListView list = (ListView) screen.get().findViewById(R.id.listview);
        View more = screen.get().findViewById(R.id.xlistview_footer_content);
        assertEquals(10 + 2, list.getAdapter().getCount());

        // An empty body makes the page-2 request fail and shows mark_tip; the next load-more asks
        // for page 2 again, not page 3, so the count goes from 12 to 14.
        broken.put("/home/shops/mycollectshops", "");
        more.performClick();
        Ui.settle();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.mark_tip).getVisibility());
        broken.clear();
        more.performClick();
        Ui.settle();
        assertEquals("page 2 after the failed try of it", 12 + 2, list.getAdapter().getCount());

        // Leaving through a row tap and coming back via pause and resume reloads page 1, dropping
        // page 2 (14 back to 12), and load-more then fetches page 2 again.
        shadowOf(list).performItemClick(1);
        screen.pause().resume();
        Ui.settle();
        assertEquals(10 + 2, list.getAdapter().getCount());
        more.performClick();
        Ui.settle();
        assertEquals("page 2 again", 12 + 2, list.getAdapter().getCount());
    }

    /** A stale session asks for login again; with no user kept the screen closes. */
    @Test
    public void staleSessionAsksForLoginAndNoUserCloses() throws Exception {
        // Overwriting user 1's token on the server makes the app's token stale, so the first
        // collections request brings the expired-login toast and starts LoginFragment.
        MainActivity home = home("3");
        record(ShopServer.data().users, 0).put("tokenid", "elsewhere");
        ActivityController<CollectionFragment> screen = open(home);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginFragment.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // After the stale-session check, a screen built from a bare intent with no extras finishes
        // itself during setup.
        CollectionFragment none = Robolectric.buildActivity(CollectionFragment.class,
                new Intent(RuntimeEnvironment.getApplication(), CollectionFragment.class)).setup().get();
        assertTrue(none.isFinishing());
    }
}
