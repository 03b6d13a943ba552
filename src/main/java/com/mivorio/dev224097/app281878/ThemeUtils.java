/*
 * Reads the manifest's application theme from ApplicationInfo; it is 0 when the application
 * element names no theme.
 */
package com.mivorio.dev224097.app281878;

import android.content.Context;

public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The style resource of the application's theme, as the manifest sets it.
     */
    public static int getThemeStyle(Context context) {
        return context.getApplicationInfo().theme;
    }
}
