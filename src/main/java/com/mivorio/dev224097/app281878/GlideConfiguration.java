package com.mivorio.dev224097.app281878;

import com.bumptech.glide.GlideBuilder;

/**
 * Glide setup applied through the library's configuration hook.
 */
public class GlideConfiguration
        implements com.bumptech.glide.d.a {
    public final void a(GlideBuilder builder) {
        // Decodes images as 32-bit ARGB_8888, keeping full color and alpha.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
