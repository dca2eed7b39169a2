package com.galrirel.haoapp;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resource apk that build/aapt.sh packages is the one Robolectric loads, at R.java's ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceApkTest {
    @Test
    public void stringLoadsAtTheIdOfRJava() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("好应用", app.getString(R.string.app_name));
    }
}
