/*
 * Stores the application context in a static field in onCreate, so getAppContext returns null
 * until the application has been created.
 */
package com.mivorio.dev224097.app281878;

import android.app.Application;
import android.content.Context;

/**
 * The application, which keeps its context for code that has none of its own.
 */
public class MivorioApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
