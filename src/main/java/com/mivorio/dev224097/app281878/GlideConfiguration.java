/*
 * Glide module that makes Glide prefer full 32-bit ARGB_8888 bitmaps when decoding images; it
 * registers no extra components.
 */
package com.mivorio.dev224097.app281878;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration
        implements com.bumptech.glide.module.GlideModule {
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    public void registerComponents(Context context, Glide glide) {
    }
}
