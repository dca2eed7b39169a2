/*
 * Exercises the search screen reached from the home title bar: goods and shop keywords, an empty
 * keyword, the saved history, and the empty-result toast. The helpers read the next started
 * activity from the application shadow, build the search activity from it, type a keyword, send
 * the keyboard's search action, and then call Ui.settle() so the answer is in before any list is
 * read. Rows are read by asking each adapter for a fresh view at every position rather than
 * reading on-screen children, so every row counts whatever the screen size. The history checks
 * also read the "search_history" shared preference directly.
 */
package com.galrirel.haoapp.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.main.Home;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.MarketDetail;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search goods and shops across the shops near the user. */
@RunWith(AppTestRunner.class)
public class SearchListTest {

    /**
     * Uses the application's shadow, so it catches a start made from any screen; each call
     * consumes one recorded intent.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps search on the home screen and returns the search screen. */
    private static SearchListActivity open(MainActivity home) {
        home.findViewById(R.id.home_linear_right_search).performClick();
        // The tap only records an intent, so the search screen exists only once it is built here
        // from that intent.
        return Robolectric.buildActivity(SearchListActivity.class, next()).setup().get();
    }

    /** Types the keyword and presses the keyboard's search key. */
    private static void search(SearchListActivity screen, String keyword) {
        EditText box = (EditText) screen.findViewById(R.id.title_search_et);
        box.setText(keyword);
        // Sends IME_ACTION_SEARCH straight to the box, the same path the keyboard's search key
        // takes.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Lets the request and its answer complete before the caller reads the lists.
        Ui.settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * getView(i, null, list) builds each row without a recycled view and includes rows that would
     * be off screen; the text with the given id is read from each row.
     */
    private static List<String> rows(ListView list, int id) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(text(list.getAdapter().getView(i, null, list), id));
        }
        return shown;
    }

    @Test
    public void goodsNameListsMatchingGoodsGroupedByShop() {
        MainActivity home = Home.open();
        SearchListActivity screen = open(home);
        search(screen, "农夫山泉");
        ExpandableListView goods = (ExpandableListView) screen.findViewById(R.id.lv_goods);
        ExpandableListAdapter groups = goods.getExpandableListAdapter();
        assertEquals(2, groups.getGroupCount()); // in the order of the home list
        assertEquals("邻家便利店(王府井店)", text(groups.getGroupView(0, true, null, goods), R.id.search_group_name));
        assertEquals("华联生活超市(西单店)", text(groups.getGroupView(1, true, null, goods), R.id.search_group_name));
        // Child 0 of group 0 is the first goods of the first shop; its name keeps the spaces the
        // adapter adds around the size, so the comparison is exact.
        View water = groups.getChildView(0, 0, true, null, goods);
        assertEquals("农夫山泉矿泉水   550ml ", text(water, R.id.goods_name));
        assertEquals("¥2.00", text(water, R.id.goods_price));
        // A goods search shows only the goods heading; the shops heading and the history panel are
        // hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.goods_title).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.shops_title).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.select_history).getVisibility());

        // Flat position 1 is the first child because position 0 is the first shop's group header;
        // the intent carries every id as a string.
        goods.performItemClick(water, 1, 0); // the first goods row under the first shop
        Intent shop = next();
        assertEquals(GoodsList.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("comeIn_type"));
        assertEquals("101", shop.getStringExtra("goods_id"));
        assertEquals("1", shop.getStringExtra("categroy_id"));
        assertEquals("1", shop.getStringExtra("shops_id"));
    }

    @Test
    public void shopNamesHistoryAndAnEmptyKeyword() {
        MainActivity home = Home.open();
        SearchListActivity screen = open(home);
        // An empty keyword: nothing is sent, nothing is saved.
        screen.findViewById(R.id.title_search_iv).performClick();
        // HttpUtils.pending() counts requests not yet answered, so zero after tapping the icon
        // with an empty box means nothing was sent.
        assertEquals(0, HttpUtils.pending());
        ((EditText) screen.findViewById(R.id.title_search_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, HttpUtils.pending());
        // No toast either: an empty keyword is dropped silently, and the history panel stays
        // visible.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_history).getVisibility());

        search(screen, "便利店");
        ListView shops = (ListView) screen.findViewById(R.id.lv_shops);
        // A shop keyword fills the shop list in this order, and the goods heading is hidden.
        assertEquals(List.of("邻家便利店(王府井店)", "快客便利店(崇文门店)", "社区便利店(和平里店)"), rows(shops, R.id.tv_mname));
        assertEquals(View.GONE, screen.findViewById(R.id.goods_title).getVisibility());
        // The first row's view is kept before row 2 is drawn, so the extra sent when it is tapped
        // can be compared with what that row showed.
        View first = shops.getAdapter().getView(0, null, shops);
        shops.performItemClick(shops.getAdapter().getView(2, null, shops), 2, 0); // takes no orders: its detail page
        assertEquals(MarketDetail.class.getName(), next().getComponent().getClassName());
        shops.performItemClick(first, 0, 0);
        Intent goods = next();
        assertEquals(GoodsList.class.getName(), goods.getComponent().getClassName());
        assertEquals(text(first, R.id.tv_distance), goods.getStringExtra("dis")); // the row tapped, not the last drawn

        search(screen, "可乐");
        search(screen, "便利店");
        // Worked order: 便利店 is saved as "便利店,", then 可乐 gives "可乐,便利店,", then 便利店 again moves to
        // the front without a duplicate, giving "便利店,可乐,". Every entry ends with a comma.
        assertEquals("便利店,可乐,", RuntimeEnvironment.getApplication()
                .getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("search_history", null));
        search(screen, "咖啡");
        // A keyword with no match toasts the empty-result text, yet it is still saved, since the
        // history below lists it first.
        assertEquals("搜索结果为空", ShadowToast.getTextOfLatestToast());

        // The history shows on the next visit, newest first; a tap searches again; clear empties it.
        screen = open(home);
        // A freshly built search screen loads the history from the preference, newest first.
        ListView history = (ListView) screen.findViewById(R.id.se_listView);
        assertEquals(List.of("咖啡", "便利店", "可乐"), rows(history, R.id.tv_number_item));
        // Position 2 is 可乐, the oldest entry; the view is passed as null, so the screen must take
        // the keyword from the list's data.
        history.performItemClick(null, 2, 0);
        Ui.settle();
        // history is given only as the parent view for the child row being built.
        assertEquals("可口可乐   330ml ", text(((ExpandableListView) screen.findViewById(R.id.lv_goods)).getExpandableListAdapter()
                .getChildView(0, 0, true, null, history), R.id.goods_name));
        // Clearing empties both the shown list and the stored value, which becomes "" rather than
        // being removed.
        screen.findViewById(R.id.titlebar_del).performClick();
        assertTrue(rows(history, R.id.tv_number_item).isEmpty());
        assertEquals("", RuntimeEnvironment.getApplication()
                .getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("search_history", null));
    }
}
