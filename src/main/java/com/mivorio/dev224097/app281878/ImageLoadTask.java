package com.mivorio.dev224097.app281878;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads one photo asset through Glide into a cache, and into its view while the view still waits
 * for it: its tag names that asset.
 */
public class ImageLoadTask extends SimpleTarget<Bitmap> {

    private final ImageView imageView;
    private final String assetPath;
    private AdHelper cache;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    void execute(AdHelper cache) {
        this.cache = cache;
        Glide.with(imageView.getContext().getApplicationContext())
                .load("file:///android_asset/" + assetPath)
                .asBitmap()
                .into(this);
    }

    @Override
    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
        BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
        cache.put(assetPath, drawable);
        // A recycled view may wait for another asset by now.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the view as no longer waiting, the same state bindViews
            // leaves after a cache hit.
            imageView.setTag(null);
        }
    }
}
