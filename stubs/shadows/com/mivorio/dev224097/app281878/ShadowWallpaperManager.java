package com.mivorio.dev224097.app281878;

import android.app.WallpaperManager;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's wallpaper service under Robolectric, whose own WallpaperManager
 * shadow does not load at SDK 35: it keeps the image it is given and, as the service does,
 * announces the change.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    private byte[] image;

    @Implementation
    protected boolean isWallpaperSupported() {
        // This always answers true, while the real WallpaperManager answers according to the
        // device and user.
        return true;
    }

    @Implementation
    protected void setStream(InputStream data) throws IOException {
        image = data.readAllBytes();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
    }

    public byte[] getImage() {
        return image;
    }
}
