/*
 * Drives the photo index, Gallery65230, under Robolectric. It covers grid layout and spacing,
 * thumbnail caching, tapping into the pager, the long-press menu's Set as wallpaper and Share
 * entries along the storage permission paths, teardown, and the delayed ad. open waits until the
 * grid shows four cells whose thumbnails have cleared their tags, which is when each drawable has
 * been set. Tests that start activities clear the recorded starts before the step they check, so
 * getNextStartedActivity returns only what that step started.
 */
package com.mivorio.dev224097.app281878;

import static com.mivorio.dev224097.app281878.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

    /**
     * The controller is built but not started: open runs setup, while
     * delayedAdLoadReplacesTheBanner stops at create so it can see the banner before the ad load.
     */
    private final ActivityController<Gallery65230> controller = Robolectric.buildActivity(Gallery65230.class);

    @Before
    public void startGlide() throws ReflectiveOperationException {
        newGlide();
    }

    private Gallery65230 open() throws InterruptedException {
        Gallery65230 activity = controller.setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // A null tag means the photo was set, either from the cache at bind time or when its load
        // finished.
        idleUntil(() -> recycler.getChildCount() == 4
                && IntStream.range(0, 4).allMatch(position -> thumbnail(recycler, position).getTag() == null));
        return activity;
    }

    private static ImageView thumbnail(RecyclerView recycler, int position) {
        // A holder exists only for laid-out positions, which open waits for.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private static View cell(Gallery65230 activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void indexShowsEveryPhotoInAGridWithAnAd() throws Exception {
        Gallery65230 activity = open();
        assertEquals("Fotos Graciosas para Wasap", activity.getSupportActionBar().getTitle().toString());
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // The default display is 320 pixels wide: 320 / min(320, 470) * 3 rounds up to 4 columns.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // The grid has one cell per entry of the photo index array.
        assertEquals(activity.getResources().getStringArray(R.array.Gallery65230_photo_index_files).length,
                recycler.getAdapter().getItemCount());
        // Cell 1 starting to the right of cell 0's edge shows the spacing between columns, and
        // cells 0 and 3 sharing a top show that all four sit in one row.
        assertTrue(cell(activity, 1).getLeft() > cell(activity, 0).getRight());
        assertEquals(cell(activity, 0).getTop(), cell(activity, 3).getTop());
        for (int position = 0; position < 4; position++) {
            Bitmap bitmap = ((BitmapDrawable) thumbnail(recycler, position).getDrawable()).getBitmap();
            assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        }

        // A second bind of the same photo comes from the cache at once.
        RecyclerView.Adapter adapter = recycler.getAdapter();
        // A holder made outside the recycler and bound to position 2 gets the very drawable object
        // the grid shows, with a null tag, so the cache answered without starting a load.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, 0);
        adapter.bindViewHolder(holder, 2);
        ImageView again = holder.itemView.findViewById(R.id.thumbnail);
        assertSame(thumbnail(recycler, 2).getDrawable(), again.getDrawable());
        assertNull(again.getTag());

        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        // After setup the ad area holds one TextView reading Ad.
        assertEquals(1, ads.getChildCount());
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w300dp-h600dp")
    public void columnsThatFitExactlyAreNotRoundedUp() throws Exception {
        RecyclerView recycler = open().findViewById(R.id.recycler);
        // At 300dp wide the test expects 3 columns, where the default screen gives 4.
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }

    @Test
    public void tapOpensThePagerOnThatPhoto() throws Exception {
        Gallery65230 activity = open();
        // The tap starts the pager with index_position set to the tapped position, and a pager
        // built from that same intent opens on that item.
        cell(activity, 2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery65230_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("index_position", -1));

        Gallery65230_Content pager = Robolectric.buildActivity(Gallery65230_Content.class, intent).setup().get();
        assertEquals(2, ((PhotoViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenCopiesAndOffersSetAs() throws Exception {
        Gallery65230 activity = open();
        AlertDialog menu = longPress(cell(activity, 2));
        assertEquals(2, menu.getListView().getCount());
        // The item id carries the cell's position: 2 here, and -1 for the unbound holder in the
        // share test.
        assertEquals(2, item(menu, 0).getItemId());
        assertEquals(2, item(menu, 1).getItemId());
        choose(menu, "Set as wallpaper");
        // Without the permission, the choice only requests WRITE_EXTERNAL_STORAGE with request
        // code 2 and copies nothing yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());
        shadowOf(activity).clearNextStartedActivities();

        grantStorage();
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("photo_3.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
        assertEquals(wallpaperCopy("wallpaper.jpg").getPath(), shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        Intent setAs = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        assertEquals("media", setAs.getData().getAuthority());

        // With the permission held, the next one goes straight to a new copy.
        choose(longPress(cell(activity, 0)), "Set as wallpaper");
        // The first copy still exists, so this one is written to wallpaper1.jpg.
        assertArrayEquals(asset("photo_1.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper1.jpg").toPath()));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(activity).getNextStartedActivity()).getAction());
    }

    @Test
    public void storagePermissionBranches() throws Exception {
        Gallery65230 activity = open();
        // Making the storage rationale due sends the choice down the dialog branch instead of
        // straight to a request.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        choose(longPress(cell(activity, 1)), "Set as wallpaper");
        // The rationale comes first, and its positive button asks.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();

        // Denied or cancelled: nothing is copied or started.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, permissions, new int[0]);
        assertFalse(wallpaperCopy("wallpaper.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withNoSetAsAppThePhotoGoesToTheWallpaperServiceAndAToastFollows() throws Exception {
        Gallery65230 activity = open();
        // Long-pressing cell 3 and choosing Set as wallpaper is the action handed to
        // assertSetsWallpaperDirectly, together with photo_4.jpg, the asset at that position.
        assertSetsWallpaperDirectly(activity, "photo_4.jpg", () -> choose(longPress(cell(activity, 3)), "Set as wallpaper"));
    }

    @Test
    public void shareSendsTheContentUriOfThatPhoto() throws Exception {
        Gallery65230 activity = open();
        choose(longPress(cell(activity, 1)), "Share");
        // Share starts a chooser around ACTION_SEND of image/jpeg, whose stream is the provider
        // URI of the photo at position 1, photo_2.jpg.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("content://com.mivorio.dev224097.app281878.provider.FileAssetProvider/" + PHOTOS + "photo_2.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // A holder that is not bound has position -1, and its entries do nothing.
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        View unbound = recycler.getAdapter().createViewHolder(recycler, 0).itemView;
        // ContextMenuBuilder lets the test build the menu a long press would create, without
        // performing a press.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        unbound.createContextMenu(menu);
        assertEquals(-1, menu.getItem(1).getItemId());
        assertFalse(activity.onContextItemSelected(menu.getItem(1)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recyclerDropsItsAdapterWhenItLeavesTheWindow() throws Exception {
        RecyclerView recycler = open().findViewById(R.id.recycler);
        // After destroy, the recycler is off the window and has dropped its adapter.
        controller.pause().stop().destroy();
        assertFalse(recycler.isAttachedToWindow());
        assertNull(recycler.getAdapter());
    }

    @Test
    public void delayedAdLoadReplacesTheBanner() {
        // create alone runs onCreate, which only posts onDelayedAdLoad to the decor view, so the
        // child seen here is the one present before the ad load.
        Gallery65230 activity = controller.create().get();
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        View first = ads.getChildAt(0);
        assertEquals(1, ads.getChildCount());
        controller.start().resume().visible();
        // Idling after visible runs the posted onDelayedAdLoad, which leaves a single child that
        // is a different view from the first.
        idle();
        assertEquals(1, ads.getChildCount());
        assertNotSame(first, ads.getChildAt(0));
    }
}
