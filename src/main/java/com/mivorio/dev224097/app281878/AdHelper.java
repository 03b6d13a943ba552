/*
 * Keeps decoded photos in memory by asset path, in an LruCache whose limit is one eighth of the
 * device's per-app memory class, counted in bitmap bytes. A lookup that misses hands the caller's
 * ImageLoadTask this cache, and the task stores the photo here through put once it loads.
 * getInstance gives one shared cache, while create gives a new one on every call.
 */
package com.mivorio.dev224097.app281878;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The photo cache: decoded photos by asset path, within an eighth of the app's memory class.
 */
public class AdHelper {

    private static AdHelper instance;

    private final LruCache<String, BitmapDrawable> cache;

    private AdHelper(Context context) {
        int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // With a memory class of 64 the limit is 64 * 1024 * 1024 / 8 = 8,388,608, and since
        // sizeOf charges each entry its bitmap's byte count, that limit is in bytes.
        cache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * The cache shared by the screens that show thumbnails.
     */
    public static synchronized AdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AdHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A cache of the activity's own, dropped with it.
     */
    public static AdHelper create(Activity activity) {
        return new AdHelper(activity);
    }

    /**
     * Returns the cached photo, or null after starting the task that loads it.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(path);
        if (drawable == null) {
            task.execute(this);
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
