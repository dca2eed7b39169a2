package com.galrirel.haoapp;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open BaseActivity screens: each adds itself in onCreate and removes itself in
 * onDestroy, so a screen can close others by class.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityManager getActivityManager(Context context) {
        // Made on the first call; the context argument is not used.
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes and removes every open instance of the given class.
     */
    public void removeCalssActivity(Class<?> cls) {
        // Iterates over a copy because the loop removes from activities; removing from the list
        // while iterating it would throw ConcurrentModificationException.
        for (Activity a : new ArrayList<Activity>(activities)) {
            // Exact class match: open instances of subclasses of cls stay open.
            if (a.getClass() == cls) {
                activities.remove(a);
                a.finish();
            }
        }
    }
}
