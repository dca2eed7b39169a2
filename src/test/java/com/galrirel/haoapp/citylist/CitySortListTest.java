/*
 * Robolectric tests of the city chooser, opened by tapping the place screen's title. One test
 * reads every city row to check the pinyin order and the letter headers. It then picks a hot city,
 * picks a listed city and searches there, checking that the home screen follows the result. The
 * other test makes the city-list request answer with an error and expects the message as a toast.
 */
package com.galrirel.haoapp.citylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.baidu.GeoCoderDemo;
import com.galrirel.haoapp.baidu.GeoCoderDemoTest;
import com.galrirel.haoapp.main.Home;
import com.galrirel.haoapp.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Choose the city that the place search works in. */
@RunWith(AppTestRunner.class)
public class CitySortListTest {

    /**
     * Returns the oldest started intent that has not been taken yet and removes it, so each call
     * matches one tap in turn.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void cityListSortsByPinyinAndPicksACity() {
        MainActivity home = Home.open();
        GeoCoderDemo geo = GeoCoderDemoTest.open(home);
        geo.findViewById(R.id.titlebar_mid_text).performClick();
        CitySortList cities = Robolectric.buildActivity(CitySortList.class, next()).setup().get();
        Ui.settle();
        assertEquals("北京市", ((TextView) cities.findViewById(R.id.titlebar_mid_text)).getText().toString());
        ListView rows = (ListView) cities.findViewById(R.id.country_lvcountry);
        List<String> shown = new ArrayList<String>();
        String letters = "";
        // The loop starts at 1 because row 0 is the hot-city block (city_2 is found in it), so
        // shown holds only the 16 city rows.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            TextView letter = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.catalog);
            shown.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title)).getText().toString());
            // A letter counts only where its catalog view is visible, so "BCGHNQSTWXZ" means one
            // header per first city of each letter.
            letters += letter.getVisibility() == TextView.VISIBLE ? letter.getText() : "";
        }
        // A to Z by the pinyin of the name, each letter shown over its first city.
        assertEquals(16, shown.size());
        // 成都市 (chengdu) comes before 重庆市 (chongqing) because e sorts before o, which also shows 重
        // is sorted as chong.
        assertEquals(List.of("北京市", "成都市", "重庆市", "广州市", "杭州市"), shown.subList(0, 5));
        assertEquals("BCGHNQSTWXZ", letters);

        // A hot city button, then a city of the list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.city_2).performClick();
        // The hot button passes the short name, without 市.
        assertEquals("上海", next().getStringExtra("city"));
        // One is added because shown starts at adapter row 1.
        int shanghai = shown.indexOf("上海市") + 1;
        rows.performItemClick(rows.getAdapter().getView(shanghai, null, rows), shanghai, 0);
        GeoCoderDemo inShanghai = Robolectric.buildActivity(GeoCoderDemo.class, next()).setup().get();
        assertEquals("上海市", ((TextView) inShanghai.findViewById(R.id.titlebar_mid_text)).getText().toString());
        GeoCoderDemoTest.searchPlace(inShanghai, "外滩");
        // A place picked in the city's screen closes the city chooser as well.
        assertTrue(cities.isFinishing());
        assertEquals("外滩", ((TextView) home.findViewById(R.id.mid_text)).getText().toString());
        assertEquals(List.of("邻家便利店(南京东路店)"), Home.shops(home));
    }

    @Test
    public void anErrorAnswerIsShown() {
        // The server returns this body for the city-list path, with code -4. The test expects the
        // message as a toast and the last dialog no longer showing.
        ShopServer.data().broken.put("/home/shops/getcitylist", "{\"code\":\"-4\",\"message\":\"城市列表维护中\",\"data\":{}}");
        GeoCoderDemoTest.open(Home.open()).findViewById(R.id.titlebar_mid_text).performClick();
        Robolectric.buildActivity(CitySortList.class, next()).setup();
        Ui.settle();
        assertEquals("城市列表维护中", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
