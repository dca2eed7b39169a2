/*
 * Robolectric tests of the screen for picking the delivery place, which is opened from the home
 * title bar. They check that the home title, the "pointloc" value in the "geocode" preferences and
 * the home shop list follow the chosen place. The helper open builds the screen from the intent
 * that the tap recorded, and searchPlace types a keyword, picks the first suggestion and presses
 * search. Both helpers are public so that CitySortListTest can reuse them. The history and
 * withText helpers read the screen's views so the tests can check what a user would see.
 */
package com.galrirel.haoapp.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.main.Home;
import com.galrirel.haoapp.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Locate me, or pick the delivery place by a typed keyword, its suggestion or the history. */
@RunWith(AppTestRunner.class)
public class GeoCoderDemoTest {

    /** Taps the address in the home title bar and returns the place screen it opens. */
    public static GeoCoderDemo open(MainActivity home) {
        home.findViewById(R.id.title_bars).performClick();
        // Robolectric records the intent and does not launch the activity, so the next line builds
        // it from that intent and setup() takes it through create, start and resume.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(GeoCoderDemo.class, intent).setup().get();
    }

    /** Types the keyword, picks the first suggestion and searches for it. */
    public static void searchPlace(GeoCoderDemo geo, String typed) {
        AutoCompleteTextView key = (AutoCompleteTextView) geo.findViewById(R.id.geocodekey);
        key.setText(typed);
        // Idling the main looper runs the posted filter results, so the adapter has suggestion
        // rows before getView(0) asks for the first one.
        shadowOf(Looper.getMainLooper()).idle();
        // The row is built with a throwaway FrameLayout parent and clicked directly, so the test
        // depends on the row view handling its own click.
        key.getAdapter().getView(0, null, new FrameLayout(geo)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This stands in for the keyboard's search key.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.settle();
    }

    private static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.mid_text)).getText().toString();
    }

    /**
     * The value is longitude then latitude, as 116.4335,39.9096 shows, since 116 is out of range
     * for a latitude; it is null until a place has been saved.
     */
    private static String pointloc() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("geocode", Context.MODE_PRIVATE)
                .getString("pointloc", null);
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null.
     * Button extends TextView, so the locate button is found by its label at the later tap.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds each history row with getView and reads its tv_number_item text, in adapter order,
     * which puts the newest place first.
     */
    private static List<String> history(GeoCoderDemo geo) {
        ListView rows = (ListView) geo.findViewById(R.id.geo_listView);
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            shown.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_number_item)).getText().toString());
        }
        return shown;
    }

    @Test
    public void pickedPlaceRelocatesAndReloadsTheShops() {
        MainActivity home = Home.open();
        GeoCoderDemo geo = open(home);
        assertEquals("北京市", ((TextView) geo.findViewById(R.id.titlebar_mid_text)).getText().toString());
        searchPlace(geo, "北京"); // suggestions 北京站, 北京西站, 北京南站
        assertTrue(geo.isFinishing());
        assertEquals("北京站", title(home));
        assertEquals("116.4335,39.9096", pointloc());
        assertEquals("惠民超市(东单店)", Home.shops(home).get(0));
        assertEquals("快客便利店(崇文门店)", Home.shops(home).get(1));
    }

    @Test
    public void aKeywordWithACommaPicksThePlace() {
        MainActivity home = Home.open();
        GeoCoderDemo geo = open(home);
        AutoCompleteTextView key = (AutoCompleteTextView) geo.findViewById(R.id.geocodekey);
        key.setText("北京站,东城区");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.settle();
        assertTrue(geo.isFinishing());
        assertEquals("北京站，东城区", title(home));
        assertEquals("116.4335,39.9096", pointloc());
        // Calling open(home) again opens a fresh place screen, so this reads the history that was
        // saved.
        assertEquals(List.of("北京站，东城区"), history(open(home)));
    }

    @Test
    public void historyMovesARepeatToTheFrontClearsAndLocateMeComesBack() throws InterruptedException {
        MainActivity home = Home.open();
        searchPlace(open(home), "北京");
        searchPlace(open(home), "王府井");
        GeoCoderDemo geo = open(home);
        assertEquals(List.of("王府井百货大楼", "北京站"), history(geo));
        ListView rows = (ListView) geo.findViewById(R.id.geo_listView);
        // The view is null, position 1 and id 0, which is the second row, 北京站. Picking it moves it
        // to the front.
        rows.performItemClick(null, 1, 0);
        Ui.settle();
        assertEquals("北京站", title(home));
        geo = open(home);
        assertEquals(List.of("北京站", "王府井百货大楼"), history(geo));
        // Clearing the history empties the list and hides the clear bar itself.
        geo.findViewById(R.id.bar_del).performClick();
        assertTrue(history(geo).isEmpty());
        assertEquals(View.GONE, geo.findViewById(R.id.bar_del).getVisibility());

        // 定位到当前位置: the device's own place again.
        withText(geo.getWindow().getDecorView(), geo.getString(R.string.geo_btn)).performClick();
        // Real sleeps let wall-clock time pass, and each idle runs whatever has been posted to the
        // main looper. The loop gives up after 50 × 100 ms, about 5 s, or stops early once the
        // screen finishes.
        for (int i = 0; i < 50 && !geo.isFinishing(); i++) { // its timer looks after 1 s
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Ui.settle();
        assertTrue(geo.isFinishing());
        // Locating replaces the picked place with the device's own spot, and the shop list
        // reloads, nearest to that point first.
        assertEquals("东长安街", title(home));
        assertEquals("116.404,39.915", pointloc());
        assertEquals("鲜果园(南池子店)", Home.shops(home).get(0));
    }
}
