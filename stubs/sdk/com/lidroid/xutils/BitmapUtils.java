// Stand-in for xUtils 2.x's com.lidroid.xutils.BitmapUtils, written for this project.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from a URL on background threads and sets it on a view on the main thread
 * (an ImageView's image, else the view's background), showing the loading image meanwhile and
 * the failure image when the URL is empty or the load fails. Loaded pictures stay in a small
 * memory cache shared by all instances.
 */
public class BitmapUtils {
    /**
     * Memory only, 8 MB counted by bitmap bytes. xUtils BitmapUtils also keeps a disk cache, which
     * this stub never reads or writes.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private final Context context;
    /** The URL each view waits for, so that a reused list row shows only its latest picture. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();
    private final Object pauseLock = new Object();
    private boolean paused;
    private int threadPoolSize = 3;
    private ExecutorService executor;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = Math.max(1, threadPoolSize);
        return this;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public void clearCache() {
        CACHE.evictAll();
    }

    public <T extends View> void display(final T container, final String uri) {
        if (uri == null || uri.isEmpty()) {
            pending.remove(container);
            show(container, null, loadFailedImage);
            return;
        }
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            pending.remove(container);
            show(container, cached, 0);
            return;
        }
        pending.put(container, uri);
        show(container, null, loadingImage);
        final Handler main = new Handler(Looper.getMainLooper());
        executor().execute(() -> {
            final Bitmap bitmap = load(uri);
            main.post(() -> {
                if (bitmap != null) {
                    CACHE.put(uri, bitmap);
                }
                if (uri.equals(pending.get(container))) {
                    pending.remove(container);
                    show(container, bitmap, loadFailedImage);
                }
            });
        });
    }

    /** Holds back (true) or lets go (false) the loads not yet started; see PauseOnScrollListener. */
    public void setPaused(boolean paused) {
        synchronized (pauseLock) {
            this.paused = paused;
            pauseLock.notifyAll();
        }
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadPoolSize, r -> {
                Thread t = new Thread(r, "BitmapUtils");
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    private Bitmap load(String uri) {
        HttpURLConnection conn = null;
        try {
            synchronized (pauseLock) {
                while (paused) {
                    pauseLock.wait();
                }
            }
            conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                // Decodes at full size, while xUtils samples the picture down to the largest size
                // its display config allows.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void show(View container, Bitmap bitmap, int resId) {
        if (container instanceof ImageView) {
            if (bitmap != null) {
                ((ImageView) container).setImageBitmap(bitmap);
            } else if (resId != 0) {
                ((ImageView) container).setImageResource(resId);
            }
        } else if (bitmap != null) {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        } else if (resId != 0) {
            container.setBackgroundResource(resId);
        }
    }
}
