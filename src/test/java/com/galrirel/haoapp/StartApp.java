package com.galrirel.haoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galrirel.haoapp.main.GuideActivity;
import com.galrirel.haoapp.main.MainActivity;
import com.galrirel.haoapp.main.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app from its launcher intent as Android starts it, HaoApp then
 * SplashActivity, into the guide on a first start and the home screen after, and a second start
 * straight to the home screen. Each screen it shows is saved as a PNG under target/screens/.
 * Not a test of a job: run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Returns the intent the splash started; on a first start it is the guide.
        Intent next = launch("1-splash");
        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        save(guide, "2-guide-first-page");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager_guide);
        // Jumps to page index 3, the page saved as the last, without a scroll animation to idle
        // through.
        pager.setCurrentItem(3, false);
        // Runs the page change and layout before the picture is taken.
        shadowOf(Looper.getMainLooper()).idle();
        save(guide, "3-guide-last-page");
        // Looks for the enter button in the pager's last child view, which the test expects to be
        // the last page.
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.textView_guide_enter).performClick();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        // Waits for the home screen's requests so the picture shows their results.
        Ui.settle();
        save(home, "4-home");
        home.toggle();
        // One second of looper time lets the menu toggle finish before the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(home, "5-user-menu");
        // Second start: the splash is expected to go straight to MainActivity, so its intent
        // builds that screen.
        Robolectric.buildActivity(MainActivity.class, launch("6-splash-second-start")).setup();
        Ui.settle();
        System.out.println("screens saved in " + dir());
    }

    private static Intent launch(String name) throws IOException {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        save(splash, name);
        // Assumes the splash starts its next screen within 1 s of clock time; if not,
        // getNextStartedActivity returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static File dir() {
        File dir = new File("target/screens");
        // The result is ignored: the folder may already exist.
        dir.mkdirs();
        return dir;
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // The root must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir(), name + ".png"))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
