package com.galrirel.haoapp.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.widget.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** The home screen as a user reaches it: the app started from its launcher, then its shop list. */
public final class Home {
    private Home() {
    }

    /** Starts the app from the launcher (the splash locates the device) and opens the home screen. */
    public static MainActivity open() {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // This advances the main looper by 1 s, so the splash's delayed steps run before the home
        // screen is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The home screen is built directly, not from the intent the splash started.
        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Ui.settle();
        return home;
    }

    /** The special-goods banner row above the shops, or 0 without it (the list scrolls to its top). */
    static int bannerRows(MainActivity home) {
        ((XListView) home.findViewById(R.id.listview)).setSelection(0);
        // The 50 ms lets the list lay out its top rows, where the banner lives. guidePages is
        // found only while that row is attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return home.findViewById(R.id.guidePages) != null ? 1 : 0;
    }

    /** The page of the special-goods banner that the screen shows. */
    public static View bannerPage(MainActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.guidePages);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no banner page shown");
    }

    /** The names of the shop rows that the list shows, top to bottom. */
    public static List<String> shops(MainActivity home) {
        XListView list = (XListView) home.findViewById(R.id.listview);
        List<String> names = new ArrayList<String>();
        if (list.getVisibility() != View.VISIBLE || list.getAdapter() == null) {
            return names;
        }
        // The wrapped adapter leaves out the header views, so index 0 is the banner row when there
        // is one.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = bannerRows(home); i < rows.getCount(); i++) {
            names.add(((TextView) rows.getView(i, null, list).findViewById(R.id.tv_mname)).getText().toString());
        }
        return names;
    }

    /** Taps the shop row at index (0 = the first shop) and returns the screen it starts. */
    public static Intent tapShop(MainActivity home, int index) {
        XListView list = (XListView) home.findViewById(R.id.listview);
        // This is a position in the full adapter: the headers, then the banner row, then the shop.
        int position = list.getHeaderViewsCount() + bannerRows(home) + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Six more shops next to the user (14 in the city). */
    public static void openSixShopsNearby() {
        for (int i = 1; i <= 6; i++) {
            // A copy is used, so setting its fields leaves shop 8 as it was.
            JSONObject shop = (JSONObject) ShopServer.data().shop("8").clone(); // 社区便利店
            shop.put("shops_id", String.valueOf(100 + i));
            shop.put("shops_name", "新店" + i);
            // The latitudes run from 39.9151 to 39.9156, each one step further north of the user
            // at 39.915, so 新店1 is the nearest.
            shop.put("lat", 39.915 + i * 0.0001);
            shop.put("lng", 116.404);
            ShopServer.data().shops.add(shop);
        }
    }
}
