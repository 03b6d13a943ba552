/*
 * Helpers that drive the app's two screens under Robolectric the way a user or the device would:
 * long-pressing views, choosing context-menu entries, granting storage and setting wallpapers.
 * Glide's results arrive on the main looper, so idle and idleUntil let them land, and newGlide
 * clears Glide's state left over from an earlier test. assertSetsWallpaperDirectly relies on
 * ShadowWallpaperManager keeping the bytes it is given and sending the change broadcast. It
 * compares those bytes with the photo that asset reads from under PHOTOS.
 */
package com.mivorio.dev224097.app281878;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * What the tests of both screens do as a user or the device would.
 */
final class Screens {

    /**
     * Folder inside the app's assets that holds the photos. asset puts it in front of every file
     * name, so it must end with a slash.
     */
    static final String PHOTOS = "Gallery65230/gallery_281878_224097_65230/";

    private Screens() {
    }

    /**
     * Starts a new Glide, and a new request manager for the application that uses it. The old
     * ones outlive their test, and a load that was still running when the test ended posted its
     * result to a looper that was reset since: later loads of that photo would wait on it for good.
     */
    static void newGlide() throws ReflectiveOperationException {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // tearDown is static, so it is invoked with a null receiver.
        tearDown.invoke(null);
        Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        applicationManager.setAccessible(true);
        // With the cached manager cleared, the next request builds a new one instead of reusing
        // the one bound to the torn-down Glide.
        applicationManager.set(RequestManagerRetriever.get(), null);
    }

    /** Runs the main looper until the condition holds, as Glide's results arrive on it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 1000 rounds, each an idle and a 10 ms sleep, so it waits at least
        // ten seconds before giving up. The sleep gives Glide's background threads time to post,
        // and the assert below then fails with "timed out" instead of hanging.
        for (int round = 0; round < 1000 && !condition.getAsBoolean(); round++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the wallpaper through the action with no "set as" app to start, and checks that the
     * photo reaches the wallpaper service and that only this change shows the toast, once.
     */
    static void assertSetsWallpaperDirectly(Activity activity, String file, Runnable action) throws IOException {
        // A wallpaper change the app did not make must show no toast, so an outside broadcast is
        // delivered first and the count must still be zero.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        grantStorage();
        // When nothing resolves an intent, checkActivities(true) makes startActivity throw. The
        // action therefore cannot pass by starting a "set as" app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        action.run();
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(activity));
        assertArrayEquals(asset(file), wallpaper.getImage());
        // The shadow's broadcast is handled on the main looper, so idling lets the app react and
        // show its toast.
        idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        // A second, outside change must leave the count at one, which shows the toast follows only
        // the app's own change.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** Long-presses the view and returns the context menu that shows. */
    static AlertDialog longPress(View view) {
        assertTrue(view.performLongClick());
        // Robolectric records the latest dialog shown, and the cast throws ClassCastException if
        // the menu did not show as an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static MenuItem item(AlertDialog menu, int index) {
        return (MenuItem) menu.getListView().getAdapter().getItem(index);
    }

    /** Taps the context menu's entry with that title. */
    static void choose(AlertDialog menu, String title) {
        ListView list = menu.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The first matching title wins, so with duplicate titles the earliest entry is always
            // chosen.
            if (title.equals(item(menu, i).getTitle().toString())) {
                // A fresh row view from the adapter stands in for the tapped child, and the
                // entry's position and id go to the click listener.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File wallpaperCopy(String name) {
        // The path where a saved copy of a photo is expected: a fixed subfolder of the public
        // Pictures directory, followed by the file name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Fotos Graciosas para Wasap/" + name);
    }

    static byte[] asset(String file) throws IOException {
        // The whole asset is read and the stream is closed. A missing file throws IOException from
        // open.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + file)) {
            return in.readAllBytes();
        }
    }

    /** The intent inside a chooser that the screen started. */
    static Intent chosen(Intent chooser) {
        // A chooser carries the intent it wraps in EXTRA_INTENT, and this returns null if that
        // extra is absent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
