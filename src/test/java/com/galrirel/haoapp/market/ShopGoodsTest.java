/*
 * Drives GoodsList with its cart bar, GoodsDetail and GoodsSearch, and holds the static helpers
 * that ShopDetailTest imports. Each helper that acts on the screen ends with Ui.settle(), for
 * pending requests, and a short looper idle, for layout, so the assertions after it see the
 * answered and laid-out screen. Cart state is checked in two places: the counters in the bar, and
 * the Produce rows that DbUtils keeps per shop. The one special offer lives apart from those rows,
 * in the static Utils.speproduce, which the @After method resets. Tests steer ShopServer's data by
 * removing goods, cloning goods or mapping request paths to broken bodies, to reach closed, empty
 * and failing cases.
 */
package com.galrirel.haoapp.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.Utils;
import com.galrirel.haoapp.db.Produce;
import com.galrirel.haoapp.main.GoodsDetail;
import com.galrirel.haoapp.main.Home;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.widget.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** A shop's goods list and cart bar, a goods detail, the search in a shop. A tall screen shows every row. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ShopGoodsTest {

    /** Starts the app from the launcher and taps the shop's row on the home list; returns the screen that tap starts. */
    static Intent openShop(String shopsId) {
        // Starts the app from the launcher; on a first start this records the guide start, which
        // is drained below.
        MainActivity home = Home.open();
        XListView list = (XListView) home.findViewById(R.id.listview);
        // Drains every intent recorded so far, so the loop reads only starts caused by its own
        // taps.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the guide that the first start opened
        }
        // Tries adapter positions from 2 up to the one before the last, leaving out the first two
        // positions and the last one; with 6 entries it taps positions 2, 3 and 4.
        for (int i = 2; i < list.getAdapter().getCount() - 1; i++) {
            // Each row is drawn fresh and tapped, and every tap must start a screen, because the
            // next line reads that intent's extra.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (shopsId.equals(next.getStringExtra("shops_id"))) {
                return next;
            }
        }
        throw new AssertionError("no shop " + shopsId + " on the home list");
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // Fails at once if the intent targets another screen, so a wrong branch shows up as a
        // plain assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        // settle answers the requests made during setup, then the idle lets the views filled by
        // those answers lay out.
        Ui.settle();
        idle();
        return c;
    }

    /** Lets the screen lay itself out. */
    static void idle() {
        // Advances the main looper by 50 ms of virtual time, running layout passes and briefly
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Ui.settle();
        idle();
    }

    static void click(View v, int id) {
        v.findViewById(id).performClick();
        Ui.settle();
        idle();
    }

    static void tap(android.widget.AbsListView list, int position) {
        // getChildAt counts only shown children, so the adapter position is shifted by the first
        // visible position; a position that is off screen yields a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        Ui.settle();
        idle();
    }

    /** A finger's tap on the middle of the view, through the window as the screen shows it. */
    static void touch(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // getLocationInWindow gives the top-left corner in window pixels, and half the size is
        // added to reach the centre: a 100x40 view at (10, 200) is touched at (60, 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        View window = a.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events go through the decor view, so the hierarchy's own touch handling picks the
        // view; the up comes 50 ms after the down, and the 500 ms idle lets a click posted on
        // release run.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The shown row whose first text (goods name, category, ...) starts with name. */
    static View row(ListView list, int textId, String name) {
        // Only rows currently laid out are searched, so the row must be on screen; the match uses
        // startsWith because goods names carry size text after them.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            TextView t = v.findViewById(textId);
            if (t != null && t.getText().toString().startsWith(name)) {
                return v;
            }
        }
        throw new AssertionError("no row " + name + " among " + names(list, textId));
    }

    static List<String> names(ListView list, int textId) {
        idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null) {
                // Trimmed, so the spaces some rows end with are dropped, while spaces inside a
                // name are kept.
                out.add(t.getText().toString().trim());
            }
        }
        return out;
    }

    static View goods(Activity a, String name) {
        return row((ListView) a.findViewById(R.id.mark_listView), R.id.goods_name, name);
    }

    static void category(GoodsList screen, String name) {
        ListView types = screen.findViewById(R.id.goods_types);
        // The found row's child index plus the first visible position gives the adapter position
        // that tap then shifts back.
        tap(types, types.indexOfChild(row(types, R.id.tv_number_item, name)) + types.getFirstVisiblePosition());
    }

    /** The cart lines the app keeps for the shop: goods_id x count. */
    static List<String> cart(String shopsId) throws Exception {
        List<String> out = new ArrayList<>();
        // Reads the shop's Produce rows straight from the app's database; a null result counts as
        // an empty cart.
        List<Produce> rows = DbUtils.create(RuntimeEnvironment.getApplication())
                .findAll(Selector.from(Produce.class).where("shops_id", "=", shopsId));
        for (Produce p : rows == null ? new ArrayList<Produce>() : rows) {
            // Each row becomes goods_id, "x" and count, for example "102x1".
            out.add(p.getGoods_id() + "x" + p.getGoods_count());
        }
        return out;
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The special item in the cart is static state: a new process starts without one. */
    @After
    public void clearSpecial() {
        // Otherwise a special left over from one test would still count in the next test's cart.
        Utils.speproduce = null;
    }

    @Test
    public void goodsListAddRemoveAndTheCartSurvivesReopening() throws Exception {
        Intent shop = openShop("1");
        ActivityController<GoodsList> c = start(GoodsList.class, shop);
        GoodsList list = c.get();
        assertEquals("邻家便利店(王府井店)", text(list, R.id.titlebar_mid_text));
        assertEquals("[特卖商品, 特价, 热销, 饮料酒水, 休闲零食, 日用百货, 乳品烘焙]",
                names(list.findViewById(R.id.goods_types), R.id.tv_number_item).toString());
        assertTrue(shown(list, R.id.messages));
        assertEquals("满39元免配送费", text(list, R.id.message_content));
        assertEquals("20.0元起送；满39元免配送费", text(list, R.id.mark_free));
        // With an empty cart the count badge area is hidden.
        assertFalse(shown(list, R.id.pda_lin));

        category(list, "饮料酒水");
        click(goods(list, "农夫山泉"), R.id.goods_add);
        click(goods(list, "可口可乐"), R.id.goods_add);
        // Water at 2.00 plus cola at 2.50 gives 2 items and 4.50; removing the water leaves 1 item
        // and 2.50.
        assertEquals("2", text(list, R.id.pda));
        assertEquals("总价：￥4.50", text(list, R.id.mark_charcar));
        click(goods(list, "农夫山泉"), R.id.goods_min);
        assertEquals("1", text(list, R.id.pda));
        assertEquals("总价：￥2.50", text(list, R.id.mark_charcar));
        assertEquals("1", text(goods(list, "可口可乐"), R.id.goods_count));
        // At count zero the row's minus button hides.
        assertEquals(View.GONE, goods(list, "农夫山泉").findViewById(R.id.goods_min).getVisibility());
        // Only the goods still counted remain as database rows.
        assertEquals("[102x1]", cart("1").toString());

        click(list, R.id.titlebar_linear_left);
        assertTrue(list.isFinishing());
        // After the back area finishes the screen it is destroyed, and a new screen built from the
        // same intent must read the cart back from the database.
        c.pause().stop().destroy();
        GoodsList again = start(GoodsList.class, shop).get();
        assertEquals("1", text(again, R.id.pda));
        assertEquals("总价：￥2.50", text(again, R.id.mark_charcar));
        category(again, "饮料酒水");
        assertEquals("1", text(goods(again, "可口可乐"), R.id.goods_count));
    }

    @Test
    public void categoriesNoticeEmptyCartAndTheOneSpecialItem() throws Exception {
        ActivityController<GoodsList> c = start(GoodsList.class, openShop("1"));
        GoodsList list = c.get();
        category(list, "热销");
        // Each category shows only its own goods; 特价 holds just the cola.
        assertEquals("[农夫山泉矿泉水   550ml, 可口可乐   330ml, 伊利纯牛奶   250ml*16]", names(list.findViewById(R.id.mark_listView), R.id.goods_name).toString());
        category(list, "特价");
        assertEquals("[可口可乐   330ml]", names(list.findViewById(R.id.mark_listView), R.id.goods_name).toString());

        click(list, R.id.message_content);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice dialog shows full-width signs half-width.
        assertEquals("本店24小时营业,满39元免配送费,欢迎选购。", text(notice.findViewById(android.R.id.content), R.id.tv_alert_content));
        notice.findViewById(R.id.dialog_close).performClick();
        ((android.view.ViewGroup) list.findViewById(R.id.messages)).getChildAt(1).performClick();
        // After the notice bar's second child is tapped, one second of virtual time passes before
        // the bar is expected to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(list, R.id.messages));

        click(list, R.id.mark_sel);
        // The checkout button with an empty cart shows a toast and starts nothing.
        assertEquals("请先选择商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // A special offer goes into the cart outside the database, one a order.
        category(list, "休闲零食");
        click(goods(list, "乐事薯片"), R.id.goods_add);
        // The special is held in Utils.speproduce and not in the database, yet it counts as one
        // item in the bar.
        assertEquals("103", Utils.speproduce.getGoods_id());
        assertEquals("[]", cart("1").toString());
        assertEquals("1", text(list, R.id.pda));
        category(list, "热销");
        click(goods(list, "伊利纯牛奶"), R.id.goods_add);
        // A second special is refused with a toast, and the first one stays in place.
        assertEquals("每单只能购买一件特价商品", ShadowToast.getTextOfLatestToast());
        assertEquals("103", Utils.speproduce.getGoods_id());
        String total = text(list, R.id.mark_charcar);
        // Pausing and resuming redraws the bar from stored state, so the count and the total must
        // not change.
        c.pause().resume();
        idle();
        assertEquals("1", text(list, R.id.pda));
        assertEquals(total, text(list, R.id.mark_charcar));
        category(list, "休闲零食");
        click(goods(list, "乐事薯片"), R.id.goods_min);
        // Removing the special clears speproduce, and with nothing left the count badge hides.
        assertNull(Utils.speproduce);
        assertFalse(shown(list, R.id.pda_lin));

        click(list, R.id.titlebar_linear_right);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MarketDetail.class.getName(), detail.getComponent().getClassName());
        // The title bar's right button opens the shop's detail, passing its id.
        assertEquals("1", detail.getStringExtra("shops_id"));
    }

    @Test
    public void closedShopShowsGoodsWithoutCartOrSearchAndAnEmptyShopSaysSo() {
        Intent shop = openShop("5");
        GoodsList list = start(GoodsList.class, shop).get();
        // Shop 5 is closed: the notice says so, bottom_txt takes the place of the cart bar, search
        // is disabled, and goods show prices without add buttons.
        assertEquals("店铺装修暂停营业", text(list, R.id.message_content));
        assertTrue(shown(list, R.id.bottom_txt));
        assertFalse(shown(list, R.id.bottom_frame));
        assertFalse(list.findViewById(R.id.ll_goods_search).isEnabled());
        category(list, "饮料酒水");
        View tea = goods(list, "康师傅冰红茶");
        assertEquals("¥3.00", text(tea, R.id.goods_price));
        assertEquals(View.GONE, tea.findViewById(R.id.goods_add).getVisibility());

        // With all of shop 5's goods removed, the next screen shows the no-goods text and no
        // reload button.
        ShopServer.data().goods.removeIf(g -> "5".equals(g.getString("shops_id")));
        GoodsList empty = start(GoodsList.class, shop).get();
        assertTrue(shown(empty, R.id.line_no_connect));
        assertEquals("暂无上架商品", text(empty, R.id.btn_txt));
        assertFalse(shown(empty, R.id.btn_load));
    }

    @Test
    public void goodsDetailFromTheSpecialsAddsToTheCart() throws Exception {
        ActivityController<GoodsList> c = start(GoodsList.class, openShop("1"));
        XListView specials = c.get().findViewById(R.id.listView);
        // Header and footer views are subtracted so only real rows count: two specials.
        assertEquals(2, specials.getAdapter().getCount() - specials.getHeaderViewsCount() - specials.getFooterViewsCount());
        // Real touch events on child 1, the first row after the header, let the list's own click
        // handling start the detail.
        touch(c.get(), specials.getChildAt(1));
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        // The intent carries isForm 1; getIntExtra would give 0 if it were absent.
        assertEquals(1, open.getIntExtra("isForm", 0));
        GoodsDetail detail = start(GoodsDetail.class, open).get();
        assertEquals("乐事薯片原味", text(detail, R.id.tv_goods_name));
        assertEquals("￥5.9", text(detail, R.id.goods_price));
        assertEquals("￥7.5", text(detail, R.id.old_price));
        assertEquals("已售210件", text(detail, R.id.sold_number));
        assertFalse(shown(detail, R.id.titlebar_linear_right));
        assertEquals(3, ((ListView) detail.findViewById(R.id.lv_goods_photo)).getAdapter().getCount());

        click(detail, R.id.btn_item_shopping_cart_add);
        click(detail, R.id.btn_item_shopping_cart_add);
        assertEquals("2", text(detail, R.id.pda));
        // Two at 5.9 give 11.8 in the detail's format; the list shows the same sum as 11.80 after
        // it resumes.
        assertEquals("总计: ￥11.8", text(detail, R.id.mark_charcar));
        assertEquals("[103x2]", cart("1").toString());
        assertEquals("￥20.0起送", text(detail, R.id.mark_free_right));
        assertFalse(shown(detail, R.id.mark_sel));
        click(detail, R.id.shopcar_bg);
        // The minimum order is 20.0, and 20.0 - 11.8 = 8.2 short, which is how the toast begins.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("还差8.2"));

        // The list screen resumes and shows the items added on the detail, since both read the
        // same database rows.
        c.pause().resume();
        idle();
        assertEquals("2", text(c.get(), R.id.pda));
        assertEquals("总价：￥11.80", text(c.get(), R.id.mark_charcar));

        // The home banner's picture of a closed shop's special (302 of shop 3): nothing is added.
        ShopServer.data().shop("3").put("is_yingye", "0");
        GoodsDetail closed = bannerDetail();
        click(closed, R.id.btn_item_shopping_cart_add);
        assertEquals("非营业时间不能下单", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(closed, R.id.bottom_txt));
        assertEquals("[]", cart("3").toString());
    }

    /** Opens the goods detail of the home banner's first special (302 of shop 3). */
    static GoodsDetail bannerDetail() {
        // The banner photo's click starts a goods detail, which is read from the application's
        // shadow.
        Home.bannerPage(Home.open()).findViewById(R.id.iv_photo).performClick();
        return start(GoodsDetail.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
    }

    @Test
    public void goodsDetailWithoutItsAnswerOrAFreeDeliveryLimit() throws Exception {
        // An HTML body for the goods info leaves the detail with no goods to add, so the cart
        // stays empty.
        ShopServer.data().broken.put("/home/goods/getgoodsinfo", "<html>busy</html>");
        GoodsDetail detail = bannerDetail();
        click(detail, R.id.btn_item_shopping_cart_add); // nothing to add yet
        assertEquals("[]", cart("3").toString());
        ShopServer.data().broken.clear();
        // Without freedeliverymaxprice the add still works, and the free-delivery text is hidden.
        ShopServer.data().shop("3").remove("freedeliverymaxprice");
        detail = bannerDetail();
        click(detail, R.id.btn_item_shopping_cart_add);
        assertEquals("[302x1]", cart("3").toString());
        assertFalse(shown(detail, R.id.mark_free));
    }

    @Test
    public void failedAnswersOfferARetryAndKeepTheRowsShown() throws Exception {
        Map<String, String> broken = ShopServer.data().broken;
        // Empty bodies for categories and specials make the first load fail, showing the retry
        // button with the tip_intent text.
        broken.put("/home/goods/categorylist", "");
        broken.put("/home/goods/specialgoods", "");
        ActivityController<GoodsList> c = start(GoodsList.class, openShop("1"));
        GoodsList list = c.get();
        assertTrue(shown(list, R.id.btn_load));
        assertEquals(list.getString(R.string.tip_intent), text(list, R.id.btn_txt));
        broken.clear();
        // After the map is cleared, btn_load and then tip_btn are clicked; the specials then show
        // their two rows and the goods panel stays hidden.
        click(list, R.id.btn_load);
        click(list, R.id.tip_btn);
        XListView specials = list.findViewById(R.id.listView);
        assertEquals(2, specials.getAdapter().getCount() - 2);
        assertTrue(specials.isShown());
        assertEquals("the goods panel hidden under the specials", View.GONE,
                ((View) list.findViewById(R.id.mark_listView).getParent()).getVisibility());

        // A refresh that fails keeps the rows and closes the header.
        broken.put("/home/goods/specialgoods", "");
        long t = android.os.SystemClock.uptimeMillis();
        // Plays a drag from y 10 down to 500 in 50-pixel moves, all sharing one timestamp; with
        // specials broken the refresh fails, yet the rows stay and the header's progress bar ends
        // INVISIBLE.
        specials.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 500; y += 50) {
            specials.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        specials.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        Ui.settle();
        assertTrue(specials.isShown());
        assertEquals(View.INVISIBLE, specials.findViewById(R.id.xlistview_header_progressbar).getVisibility());

        // Another category answered with an error: the rows shown still add.
        category(list, "饮料酒水");
        // A JSON reply with code "1" is an error answer rather than an unreadable body; the 饮料酒水
        // rows stay, and 农夫山泉 still adds as 101x1.
        broken.put("/home/goods/getsupermarkgoods", "{\"code\":\"1\",\"message\":\"稍后再试\"}");
        category(list, "日用百货");
        click(goods(list, "农夫山泉"), R.id.goods_add);
        assertEquals("[101x1]", cart("1").toString());
        broken.clear();

        // Turned: the panels restored still follow the category list.
        c.recreate();
        Ui.settle();
        category(c.get(), "休闲零食");
        goods(c.get(), "乐事薯片");
    }

    @Test
    public void aSearchPageThatFailsKeepsTheRowsAndComesAgain() {
        for (int i = 0; i < 10; i++) {
            // Ten clones of goods 102, with ids 90 to 99, give 11 cola matches, so the results run
            // past the first page.
            ShopServer.data().goods.add(((JSONObject) ShopServer.data().goods("102").clone()).fluentPut("goods_id", "9" + i));
        }
        GoodsList list = start(GoodsList.class, openShop("1")).get();
        click(list, R.id.ll_goods_search);
        GoodsSearch search = start(GoodsSearch.class, shadowOf(list).getNextStartedActivity()).get();
        ((EditText) search.findViewById(R.id.goods_search)).setText("可乐");
        click(search, R.id.titlebar_linear_right);
        XListView found = search.findViewById(R.id.search_listView);
        // An empty body fails the next page while the list stays shown; after clearing, another
        // footer tap brings the total to 11.
        ShopServer.data().broken.put("/home/goods/searchgoodspublic", "");
        click(found, R.id.xlistview_footer_content);
        assertTrue(found.isShown());
        ShopServer.data().broken.clear();
        click(found, R.id.xlistview_footer_content);
        assertEquals(11, found.getAdapter().getCount() - 2);
    }

    @Test
    public void searchInTheShop() throws Exception {
        GoodsList list = start(GoodsList.class, openShop("1")).get();
        click(list, R.id.ll_goods_search);
        GoodsSearch search = start(GoodsSearch.class, shadowOf(list).getNextStartedActivity()).get();
        EditText box = search.findViewById(R.id.goods_search);

        box.setText("  ");
        // A keyword of only spaces counts as empty and is refused with a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.settle();
        assertEquals("搜索商品不能为空", ShadowToast.getTextOfLatestToast());

        box.setText("可乐");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.settle();
        ListView found = search.findViewById(R.id.search_listView);
        assertEquals("[可口可乐   330ml]", names(found, R.id.goods_name).toString());
        // Adding from a search row updates both the bar and the shop's database cart.
        click(row(found, R.id.goods_name, "可口可乐"), R.id.goods_add);
        assertEquals("1", text(search, R.id.pda));
        assertEquals("总价：￥2.50", text(search, R.id.mark_charcar));
        assertEquals("[102x1]", cart("1").toString());

        // A new search answered with an error leaves the rows shown, and they still add.
        ShopServer.data().broken.put("/home/goods/searchgoodspublic", "{\"code\":\"1\",\"message\":\"稍后再试\"}");
        box.setText("牛奶");
        click(search, R.id.titlebar_linear_right);
        // The reply's message is toasted as given; the earlier rows stay, and adding again brings
        // 102 to a count of 2.
        assertEquals("稍后再试", ShadowToast.getTextOfLatestToast());
        click(row(found, R.id.goods_name, "可口可乐"), R.id.goods_add);
        assertEquals("[102x2]", cart("1").toString());
        ShopServer.data().broken.clear();

        box.setText("榴莲");
        click(search, R.id.titlebar_linear_right);
        // A keyword with no match shows the result tip with its no-result title.
        assertTrue(shown(search, R.id.result_tip));
        assertEquals("抱歉，没有相关的商品结果", text(search, R.id.tip_title));
    }
}
