/*
 * Robolectric tests of the home shop list, driven through the Home helpers. They cover the default
 * nearest-first order, and the type and sort popups. They also cover the filter popup's tags,
 * pull-to-refresh and load more, and the special-goods banner, as well as broken server answers
 * and an offline start. Each test first changes ShopServer.data() where it needs other answers and
 * then opens the home screen. The helpers popup, pick and filter tap a bar button, act on the
 * popup it just showed and let the reload settle.
 */
package com.galrirel.haoapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.MarketDetail;
import com.galrirel.haoapp.widget.XListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** The special-goods banner and the shops near the user with type, sort and filters. */
@RunWith(AppTestRunner.class)
public class HomeShopsTest {
    /**
     * These are the eight default shops, nearest first. The load-more test reuses the last four as
     * the second page.
     */
    static final List<String> NEAREST_FIRST = Arrays.asList("鲜果园(南池子店)", "邻家便利店(王府井店)", "果蔬鲜生(北河沿店)",
            "康宁大药房(灯市口店)", "惠民超市(东单店)", "快客便利店(崇文门店)", "华联生活超市(西单店)", "社区便利店(和平里店)");

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view covers the whole window, not just the content view.
     */
    private static String text(MainActivity home, int id) {
        return text(home.getWindow().getDecorView(), id);
    }

    /** Opens the popup of the bar button and returns its content. */
    private static View popup(MainActivity home, int button) {
        home.findViewById(button).performClick();
        // This takes the most recently shown popup, so the button click must open one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Picks the row of the type or sort popup. */
    private static void pick(MainActivity home, int button, int row) {
        ListView rows = (ListView) popup(home, button).findViewById(R.id.pop_listView);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        Ui.settle();
    }

    /** Taps the tags of the filter popup, then its OK. */
    private static void filter(MainActivity home, int... tags) {
        View popup = popup(home, R.id.lv_chosescreen);
        for (int tag : tags) {
            popup.findViewById(tag).performClick();
        }
        popup.findViewById(R.id.screening_ok).performClick();
        Ui.settle();
    }

    @Test
    public void listShowsNearestFirstAndTypeAndFilterNarrowIt() {
        MainActivity home = Home.open();
        assertEquals(NEAREST_FIRST, Home.shops(home));
        XListView list = (XListView) home.findViewById(R.id.listview);
        // The position skips the list's header views and the banner row, if there is one, to reach
        // the first shop.
        View first = list.getAdapter().getView(list.getHeaderViewsCount() + Home.bannerRows(home), null, list);
        // The pattern means three digits with a nonzero first digit, then m, so a distance from
        // 100 m to 999 m.
        assertTrue(text(first, R.id.tv_distance).matches("[1-9]\\d\\dm"));
        // 鲜果园 takes no orders in the app: its detail page opens, with the distance of the row
        // tapped, though another row was drawn after it.
        int position = list.getHeaderViewsCount() + Home.bannerRows(home);
        // The two rows show different distances, so the extra checked below can only have come
        // from the tapped row, not the last row drawn.
        assertTrue(!text(first, R.id.tv_distance).equals(text(list.getAdapter().getView(position + 1, null, list), R.id.tv_distance)));
        list.performItemClick(first, position, 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(text(first, R.id.tv_distance), detail.getStringExtra("dis"));
        assertEquals(MarketDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("shops_id"));

        // Row 2 of the type popup is 果蔬店, and the button takes its name.
        pick(home, R.id.lv_choseall, 2);
        assertEquals("果蔬店", text(home, R.id.tv_home_all));
        assertEquals(Arrays.asList("鲜果园(南池子店)", "果蔬鲜生(北河沿店)"), Home.shops(home));

        filter(home, R.id.screening_shop_1); // 提供配送
        assertEquals(Arrays.asList("果蔬鲜生(北河沿店)"), Home.shops(home));
        // A shop that takes orders opens its goods.
        Intent goods = Home.tapShop(home, 0);
        assertEquals(GoodsList.class.getName(), goods.getComponent().getClassName());
        assertEquals("7", goods.getStringExtra("shops_id"));
        // A delta of 0 means the minimum price must be exactly 10.0.
        assertEquals(10.0, goods.getDoubleExtra("minprice", 0), 0);
        assertEquals("1", goods.getStringExtra("is_yingye"));
    }

    @Test
    public void pullToRefreshShowsNewShopsAndLoadMoreAddsThePage() {
        MainActivity home = Home.open();
        XListView list = (XListView) home.findViewById(R.id.listview);
        assertEquals(8, Home.shops(home).size());
        Home.openSixShopsNearby();
        // All events share the time t. The finger goes down at y = 10 and moves in 50-pixel steps:
        // 60, 110 and so on up to 460, which is nine moves. It lifts at 500, far enough to trigger
        // the refresh.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 500; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        Ui.settle();
        List<String> page1 = Home.shops(home);
        // The refresh shows the first page of 10. The six new shops lie 0.0001 to 0.0006 degrees
        // of latitude from the user, so they come first.
        assertEquals(10, page1.size());
        assertEquals(Arrays.asList("新店1", "新店2", "新店3", "新店4", "新店5", "新店6"), page1.subList(0, 6));

        // The footer is the adapter's last row, and tapping its content asks for the next page.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        Ui.settle();
        List<String> both = Home.shops(home);
        assertEquals(14, both.size());
        // With 8 + 6 = 14 shops and pages of 10, the last four default shops move to page 2 and
        // fill rows 10 to 13.
        assertEquals(NEAREST_FIRST.subList(4, 8), both.subList(10, 14));
        // No page is left after a short one, so the footer hides.
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void specialsBannerOpensTheGoodsAndItsShop() {
        MainActivity home = Home.open();
        View page = Home.bannerPage(home);
        // The nearest shop's special comes first.
        assertEquals("赣南脐橙", text(page, R.id.goods_name));
        assertEquals("￥6.5", text(page, R.id.shop_price));
        assertEquals("￥7.8", text(page, R.id.old_price));
        page.findViewById(R.id.iv_photo).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("302", detail.getStringExtra("goods_id"));
        assertEquals("3", detail.getStringExtra("shops_id"));

        home.findViewById(R.id.rl_special).performClick();
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GoodsList.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("special_goods"));
        assertEquals("3", shop.getStringExtra("shops_id"));
    }

    @Test
    public void bannerOfTwoSpecialsOpensOnTheNearest() {
        // Only goods 302 and 103 are marked special, and the banner still opens on 302, the
        // nearest shop's.
        ShopServer.data().goods.forEach(g -> g.put("is_special", List.of("302", "103").contains(g.getString("goods_id")) ? "1" : "0"));
        assertEquals("赣南脐橙", text(Home.bannerPage(Home.open()), R.id.goods_name));
    }

    @Test
    public void failedOrUnreadableAnswersKeepTheShownShops() {
        Home.openSixShopsNearby();
        MainActivity home = Home.open();
        XListView list = (XListView) home.findViewById(R.id.listview);
        // An empty answer makes load more fail, and the 10 shown shops stay.
        ShopServer.data().broken.put("/home/shops/getshopslist", ""); // fails: load more shows a toast
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
        Ui.settle();
        assertEquals(10, Home.shops(home).size());
        // A body that is not JSON shows the hint layout instead of the list.
        ShopServer.data().broken.put("/home/shops/getshopslist", "<html>busy</html>"); // no JSON: the hint
        pick(home, R.id.lv_choseall, 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_hint).getVisibility());
    }

    @Test
    public void rowBadgesSortLabelsBrandsAndEmptyResults() {
        MainActivity home = Home.open();
        XListView list = (XListView) home.findViewById(R.id.listview);
        int top = list.getHeaderViewsCount() + Home.bannerRows(home);
        // Row top + 1 is the second shop. Its 00:00-00:00 hours show the 24-hour badge.
        View open24h = list.getAdapter().getView(top + 1, null, list); // 邻家便利店: 00:00-00:00
        assertEquals(View.VISIBLE, open24h.findViewById(R.id.iv_image2).getVisibility());
        View closed = list.getAdapter().getView(top + 5, null, list); // 快客便利店: not open now
        assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_isyingye).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.tv_stars).getVisibility());
        filter(home, R.id.screening_shop_2); // 营业中
        assertFalse(Home.shops(home).contains("快客便利店(崇文门店)"));
        // Only the closed shop drops out, leaving 7 of 8.
        assertEquals(7, Home.shops(home).size());

        pick(home, R.id.lv_capacity, 1); // 评价最高: Sort=2
        assertEquals(Arrays.asList("惠民超市(东单店)", "果蔬鲜生(北河沿店)", "邻家便利店(王府井店)"), Home.shops(home).subList(0, 3));
        pick(home, R.id.lv_capacity, 2); // 起送价最低: Sort=3, nearest first among equals
        assertEquals(Arrays.asList("鲜果园(南池子店)", "康宁大药房(灯市口店)", "华联生活超市(西单店)", "社区便利店(和平里店)",
                "果蔬鲜生(北河沿店)"), Home.shops(home).subList(0, 5));
        assertEquals("起送价最低", text(home, R.id.tv_capacity));

        // Opening the filter puts the sort back to the nearest first; a shop must have every label.
        filter(home, R.id.screening_basic_1, R.id.screening_pay_1); // 免费送货 (4), 在线支付 (22)
        assertEquals("离我最近", text(home, R.id.tv_capacity));
        assertEquals(Arrays.asList("惠民超市(东单店)"), Home.shops(home));
        // Clear, then a chain of the city's list (brand_id).
        View popup = popup(home, R.id.lv_chosescreen);
        // Cancel clears the chosen tags first, so only the chain tag applies when OK is tapped.
        popup.findViewById(R.id.screening_cancel).performClick();
        // The chain box holds a view with id 1, read here as the first chain tag.
        TextView chain = (TextView) popup.findViewById(R.id.screening_chain_value).findViewById(1);
        assertEquals("邻家便利店", chain.getText().toString());
        chain.performClick();
        popup.findViewById(R.id.screening_ok).performClick();
        Ui.settle();
        assertEquals(Arrays.asList("邻家便利店(王府井店)"), Home.shops(home));

        // No shop of the type: the hint says so.
        pick(home, R.id.lv_choseall, 3); // 烟酒店
        // The type has no shops, so the list is empty and the tip shows the no_goods text.
        assertTrue(Home.shops(home).isEmpty());
        assertEquals(home.getString(R.string.no_goods), text(home, R.id.home_tip));
    }

    @Test
    public void offlineStartShowsRetryThatLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network info is kept so it can be restored later. Setting null makes the app see no
        // active network at start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity home = Home.open();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_hint).getVisibility());
        assertEquals(home.getString(R.string.mark_tip_intent), text(home, R.id.home_tip));
        assertTrue(Home.shops(home).isEmpty());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The retry button reloads now that the network is back, and the hint hides.
        home.findViewById(R.id.home_tip_btn).performClick();
        Ui.settle();
        assertEquals(NEAREST_FIRST, Home.shops(home));
        assertEquals(View.GONE, home.findViewById(R.id.layout_hint).getVisibility());
    }
}
