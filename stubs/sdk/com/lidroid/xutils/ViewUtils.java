// Stand-in for xUtils 2.x's com.lidroid.xutils.ViewUtils, written for this project.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds an Activity's {@link ViewInject} fields to the views of its content, and hands the clicks
 * of the views named by an {@link OnClick} method to that method(View). It walks the Activity's
 * own classes, up to the first class of the Android or support library.
 */
public class ViewUtils {
    private ViewUtils() {
    }

    /**
     * A ContentView annotation on the Activity is ignored here, while xUtils inject sets that
     * layout before binding.
     */
    public static void inject(final Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject inject = f.getAnnotation(ViewInject.class);
                if (inject != null) {
                    f.setAccessible(true);
                    try {
                        f.set(activity, activity.findViewById(inject.value()));
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        throw new RuntimeException("cannot inject " + c.getName() + "." + f.getName(), e);
                    }
                }
            }
            for (final Method m : c.getDeclaredMethods()) {
                OnClick onClick = m.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                m.setAccessible(true);
                for (int id : onClick.value()) {
                    View view = activity.findViewById(id);
                    if (view != null) {
                        view.setOnClickListener(v -> {
                            try {
                                m.invoke(activity, v);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof Error) {
                                    throw (Error) cause;
                                }
                                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                            } catch (IllegalAccessException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    }
                }
            }
        }
    }
}
