/*
 * Drives the app's launch path under Robolectric: a launcher intent starts SplashActivity, and the
 * screen it starts next is either the guide or the home screen. The single test follows the first
 * start through the guide pager to MainActivity, dismisses the update dialog found there, and
 * checks the home list and the side menu. It then launches again and expects the guide to be
 * skipped. Each screen is built from the intent recorded by the previous screen's shadow, so
 * screens are only linked through those intents, and the main looper is idled by hand wherever the
 * app posts work.
 */
package com.galrirel.haoapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galrirel.haoapp.AppTestRunner;
import com.galrirel.haoapp.R;
import com.galrirel.haoapp.Ui;
import com.galrirel.haoapp.widget.XListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start from the launcher, the guide on a first start, the update that the start-up
 * version check found, the home screen and its menu.
 */
@RunWith(AppTestRunner.class)
public class LaunchTest {

    /**
     * The explicit class name lets the intent's component match the SplashActivity that
     * buildActivity creates, while the action and category match a real start from the launcher.
     */
    private static Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        return intent;
    }

    /** Starts SplashActivity as the launcher does and returns the screen it goes on to. */
    private static Intent splash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        // Advances the main looper by one second of virtual time so work the splash posted can
        // run; the next line requires the splash to have finished itself by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.get().isFinishing());
        // Reads the started intent from the splash's shadow, so the caller learns which screen
        // would open without that screen being built.
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideThenHomeAndMenu() {
        Intent next = splash();
        // On the first start the splash goes to the guide, not to the home screen.
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager_guide);
        // Jumps to page index 3, the fourth page, and idles so the pager lays that page out before
        // its views are read.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the enter button from the pager's last child, which after the jump is expected to
        // hold the page being shown.
        TextView enter = (TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.textView_guide_enter);
        enter.performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Ui.settle(); // HaoApp's start-up version check has its answer: the stand-in has 1.1
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Ui.settle();
        // Walks every dialog shown so far and keeps the last one still showing that contains the
        // update text view, so that any other dialogs are passed over.
        Dialog update = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.updata_context) != null) {
                update = dialog;
            }
        }
        assertEquals("http://api.shop.example/download/haoapp-1.1.apk",
                ((TextView) update.findViewById(R.id.updata_context)).getText().toString());
        // Cancel must dismiss the dialog and leave the home screen running, with no new screen
        // started.
        update.findViewById(R.id.dialog_updata_cancel).performClick();
        assertFalse(update.isShowing());
        assertFalse("an optional update can be put off", home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        XListView list = (XListView) home.findViewById(R.id.listview);
        assertTrue("the home list shows the stand-in's shops", list.getAdapter().getCount() > 1);
        assertTrue(((TextView) home.findViewById(R.id.mid_text)).getText().length() > 0);

        // The left title-bar area opens the sliding menu; idling lets the menu finish opening
        // before isMenuShowing is read.
        home.findViewById(R.id.home_linear_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSlidingMenu().isMenuShowing());

        // The second start goes straight to the home screen.
        assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
    }
}
