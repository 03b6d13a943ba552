package com.mivorio.dev224097.app281878;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ad service, which can't be had here: the banner is one plain placeholder
 * view with the word "Ad".
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void load(Activity activity, LinearLayout layout) {
        load(activity, layout, AdSettings.AdConfig.CONTENT);
    }

    public static void load(Activity activity, LinearLayout layout, AdSettings.AdConfig config) {
        if (layout == null) {
            return;
        }
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                activity.getResources().getDisplayMetrics());
        // A new banner replaces the one shown before.
        layout.removeAllViews();
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
