/*
 * Answers wallpaper questions through MivorioApplication's context, so the application must
 * already be created. canStart asks the package manager for activities matching an intent and
 * reports whether there are any.
 */
package com.mivorio.dev224097.app281878;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Build;

/**
 * What the device offers for setting a wallpaper.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    public static boolean isUnsupported() {
        // Below API 24 this is always false, since isWallpaperSupported exists only from that
        // level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !WallpaperManager.getInstance(MivorioApplication.getAppContext()).isWallpaperSupported();
    }

    /**
     * True when an app takes an image through the "set as" chooser.
     */
    public static boolean supportsChooser() {
        return canStart(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /**
     * True when an app handles the system's set-wallpaper action.
     */
    public static boolean hasFallback() {
        return canStart(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showFallback(Activity activity) {
        // startActivity throws ActivityNotFoundException when nothing handles the intent, which
        // hasFallback can tell beforehand.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean canStart(Intent intent) {
        return !MivorioApplication.getAppContext().getPackageManager()
                .queryIntentActivities(intent, 0).isEmpty();
    }
}
