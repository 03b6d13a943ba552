/*
 * A ViewPager that only adds the package-visible pageState field; both constructors pass straight
 * to ViewPager, and the one taking an AttributeSet is the one layout inflation calls.
 */
package com.mivorio.dev224097.app281878;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the photo screen.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * State kept for the page on show; the screen clears it when another page is selected.
     */
    Parcelable pageState;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
