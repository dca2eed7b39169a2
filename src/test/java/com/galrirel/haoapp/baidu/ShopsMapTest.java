package com.galrirel.haoapp.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.main.Home;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.market.GoodsList;
import com.galrirel.haoapp.market.MarketDetail;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.alnovik.util.app.App;

/** The shops of the home list's page on a map, paged with next and previous. */
@RunWith(AppTestRunner.class)
public class ShopsMapTest {

    /** The markers of the map by z-index: the shops of the page, then the user. */
    private static Map<Integer, Marker> markers(BaiduMap map) {
        // A TreeMap keeps z-index order. Two overlays with the same z-index would leave only the
        // later one, and an overlay that is not a marker fails the cast.
        Map<Integer, Marker> byIndex = new TreeMap<Integer, Marker>();
        for (Overlay overlay : map.getOverlays()) {
            byIndex.put(overlay.getZIndex(), (Marker) overlay);
        }
        return byIndex;
    }

    /** Taps the marker, then its info window, and returns the screen that it opens. */
    private static Intent open(BaiduMap map, int index) {
        // The index is a z-index; a missing one gives a null marker.
        map.performMarkerClick(markers(map).get(index));
        map.performInfoWindowClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String page(ShopsMapActivity screen) {
        return ((TextView) screen.findViewById(R.id.shops_page)).getText().toString();
    }

    @Test
    public void mapShowsThePageShopsWithNextAndPrevious() {
        Home.openSixShopsNearby();
        MainActivity home = Home.open();
        home.findViewById(R.id.home_linear_right_map).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The map opens on page 1 of the home list.
        assertEquals(1, intent.getIntExtra("currentPage", 0));
        ActivityController<ShopsMapActivity> c = Robolectric.buildActivity(ShopsMapActivity.class, intent).setup();
        ShopsMapActivity screen = c.get();
        Ui.settle();
        BaiduMap map = ((MapView) screen.findViewById(R.id.shops_map)).getMap();
        assertEquals("第1-10个商户", page(screen));
        // 11 = the 10 shops of page 1 at z-indexes 0-9, plus the user at 10.
        assertEquals(11, markers(map).size());
        assertEquals(39.915, markers(map).get(10).getPosition().latitude, 1e-9); // the user
        Intent first = open(map, 0); // 新店1, a copy of 社区便利店 that takes no orders
        assertEquals(MarketDetail.class.getName(), first.getComponent().getClassName());
        // 新店1 is shops_id 101, the first of the ids that Home adds.
        assertEquals("101", first.getStringExtra("shops_id"));

        screen.findViewById(R.id.map_right).performClick();
        Ui.settle();
        assertEquals("第11-14个商户", page(screen));
        // 5 = shops 11-14 plus the user, who is now index 4.
        assertEquals(5, markers(map).size());
        Intent eleventh = open(map, 0); // 惠民超市 takes orders: its goods
        assertEquals(GoodsList.class.getName(), eleventh.getComponent().getClassName());
        assertEquals("2", eleventh.getStringExtra("shops_id"));
        assertEquals("1", eleventh.getStringExtra("is_authentic"));
        // 14 = the 10 shops of page 1 plus the 4 shown here.
        assertEquals(14, Home.shops(home).size()); // the home list got the page too

        screen.findViewById(R.id.map_right).performClick(); // no page after a short one
        Ui.settle();
        assertEquals("第11-14个商户", page(screen));
        screen.findViewById(R.id.map_left).performClick();
        Ui.settle();
        assertEquals("第1-10个商户", page(screen));
        // Going back shows page 1 again, with 新店1 first.
        assertEquals("101", open(map, 0).getStringExtra("shops_id"));
        screen.findViewById(R.id.map_right).performClick(); // the page known already
        Ui.settle();
        assertEquals("第11-14个商户", page(screen));
        assertEquals("2", open(map, 0).getStringExtra("shops_id"));

        // The user's own marker has a plain bubble; a second tap on a marker closes its window.
        map.performMarkerClick(markers(map).get(4));
        // Index 4 is the user on this five-marker page.
        assertNotNull(map.getShownInfoWindow());
        map.performMarkerClick(markers(map).get(4));
        assertNull(map.getShownInfoWindow());

        screen.findViewById(R.id.titlebar_linear_left).performClick();
        Ui.settle();
        assertTrue(screen.isFinishing());
        c.pause().stop().destroy(); // the map lets its markers go
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void mapRestoredWithoutTheShopListCloses() {
        App.getApp().applist = null; // a new process: the home list hasn't loaded
        // Built with no intent, so there is no currentPage extra. With the list gone, the screen
        // finishes during setup.
        ActivityController<ShopsMapActivity> c = Robolectric.buildActivity(ShopsMapActivity.class).setup();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
