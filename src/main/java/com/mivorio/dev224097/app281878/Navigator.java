/*
 * Starts screens: open hands the intent to the given activity's startActivity unchanged.
 */
package com.mivorio.dev224097.app281878;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the screens of the app.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void open(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
