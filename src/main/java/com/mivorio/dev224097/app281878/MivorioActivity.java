/*
 * Sets up each screen in onCreate in a fixed order: the detail style, the window flag, the
 * subclass's content view, then the action bar and Up arrow, a log line, and a posted call to
 * onDelayedAdLoad. The abstract methods answer the questions that steer each step. Up starts the
 * class from getParentClass with CLEAR_TOP, which closes the screens above it in the task.
 */
package com.mivorio.dev224097.app281878;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;

/**
 * The base of the app's screens: theme overrides, action bar, Up navigation and the delayed ad
 * load.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    private static final String TAG = "MivorioActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied before super.onCreate and setContentView, so every view inflated
        // afterwards resolves its attributes with it.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (getHandleCustomWindowColor()) {
            // A screen that handles its own window colour draws the system bar backgrounds.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
            // The arrow shows exactly when isParentReachable is true, which is the same condition
            // onOptionsItemSelected checks before navigating.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
        // Analytics is a service that can't be had here, so the screen view is only logged.
        Log.i(TAG, getActivityTypeForAnalytics() + " screen: " + getActivityTitleForAnalytics());
        // Runs once the window is attached, that is after the screen is up.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Navigator.open(this, new Intent(this, getParentClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    /**
     * The first class of getParentClassNamesArray() that exists and is not this screen's own.
     */
    Class<?> getParentClass() {
        // For names {"a.Missing", "a.Self", "a.Index"} called from a.Self, the first throws and is
        // skipped, the second is this runtime class and is skipped, and a.Index is returned; if no
        // name qualifies the result is null.
        for (String name : getParentClassNamesArray()) {
            try {
                Class<?> parent = Class.forName(name);
                if (parent != getClass()) {
                    return parent;
                }
            } catch (ClassNotFoundException e) {
                // Not a screen of this app.
            }
        }
        return null;
    }

    /**
     * The style applied over the theme on a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Does nothing here; a subclass overrides it, and it runs once, when the runnable posted in
     * onCreate runs.
     */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /**
     * Tells whether an activity can go Up in the given theme family: it names a parent screen
     * other than itself. AppCompat draws every family's Up arrow, the material one.
     */
    public static class ThemeChecker {
        public boolean check(Activity activity, String themeFamily) {
            // themeFamily is not read: the answer depends only on the activity's type and on
            // getParentClass.
            return activity instanceof MivorioActivity && ((MivorioActivity) activity).getParentClass() != null;
        }
    }
}
