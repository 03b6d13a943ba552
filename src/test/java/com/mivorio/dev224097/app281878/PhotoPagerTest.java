/*
 * Drives the photo pager, Gallery65230_Content, under Robolectric. It covers each page's title and
 * caption, the captions toggle across pages and recreation, Set as wallpaper and Share from both
 * the options menu and the long-press menu, and Up navigation to the index. open builds the
 * activity from the same intent a tap on the index sends and waits for the chosen page's photo;
 * the controller is kept in a field so a test can recreate the activity. page reads a view through
 * the adapter's fragments, so that page must already have been created.
 */
package com.mivorio.dev224097.app281878;

import static com.mivorio.dev224097.app281878.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {

    @Before
    public void startGlide() throws ReflectiveOperationException {
        newGlide();
    }

    private ActivityController<Gallery65230_Content> controller;

    /** Opens the pager with the intent that a tap on the index sends. */
    private Gallery65230_Content open(int position) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery65230_Content.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("index_position", position);
        // setup runs create through visible, so the pager has made its current page before the
        // wait.
        controller = Robolectric.buildActivity(Gallery65230_Content.class, intent).setup();
        Gallery65230_Content activity = controller.get();
        idleUntil(() -> ((ImageView) page(activity, position).findViewById(R.id.photo)).getDrawable() != null);
        return activity;
    }

    private static View page(Gallery65230_Content activity, int position) {
        // Tests read only the current page or its neighbour, which the pager has already created.
        return activity.pagerAdapter.fragments.get(position).get().getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean captionShown(Gallery65230_Content activity, int position) {
        return page(activity, position).findViewById(R.id.caption).getVisibility() == View.VISIBLE;
    }

    private static void swipe(Gallery65230_Content activity, int position) {
        activity.viewPager.setCurrentItem(position);
        // Idling lets the pager's fragment work finish, so the new page and its neighbour exist
        // afterwards.
        idle();
    }

    @Test
    public void pagerShowsEachPhotoWithTitleAndCaption() throws Exception {
        Gallery65230_Content activity = open(2);
        // There is one page per entry of the photo files array, and the pager opens on the
        // requested position 2.
        assertEquals(activity.getResources().getStringArray(R.array.Gallery65230_photo_files).length,
                activity.pagerAdapter.getCount());
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals("Blue", text(page(activity, 2), R.id.title));
        assertEquals("A blue photo", text(page(activity, 2), R.id.caption));
        assertTrue(captionShown(activity, 2));

        swipe(activity, 3);
        // Page 3's photo may still be loading after the swipe, so the test waits for it before
        // reading.
        idleUntil(() -> ((ImageView) page(activity, 3).findViewById(R.id.photo)).getDrawable() != null);
        assertEquals("Orange", text(page(activity, 3), R.id.title));
        assertEquals("An orange photo", text(page(activity, 3), R.id.caption));

        // The action bar title and the single ad child match those of the index screen.
        assertEquals("Fotos Graciosas para Wasap", activity.getSupportActionBar().getTitle().toString());
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void captionsItemHidesAndShowsCaptionsOnEveryPageAndTheStateSurvivesRecreation() throws Exception {
        Gallery65230_Content activity = open(1);
        // One click hides captions on the current page and on page 2, which already exists beside
        // it.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.captions));
        assertFalse(captionShown(activity, 1));
        assertFalse(captionShown(activity, 2));
        // Page 3 did not exist yet: it is made with the captions hidden.
        swipe(activity, 2);
        swipe(activity, 3);
        assertFalse(captionShown(activity, 3));

        // A second click shows them again on the current page and on its neighbour.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertTrue(captionShown(activity, 3));
        swipe(activity, 2);
        assertTrue(captionShown(activity, 2));

        shadowOf(activity).clickMenuItem(R.id.captions);
        // The third click leaves captions hidden before recreate; the new activity keeps page 2,
        // reads the hidden flag from the saved state, and one more click shows the caption again.
        controller.recreate();
        Gallery65230_Content recreated = controller.get();
        idle();
        assertEquals(2, recreated.viewPager.getCurrentItem());
        assertFalse(captionShown(recreated, 2));
        shadowOf(recreated).clickMenuItem(R.id.captions);
        assertTrue(captionShown(recreated, 2));
    }

    @Test
    public void setAsWallpaperFromTheMenuAndTheLongPressMenu() throws Exception {
        Gallery65230_Content activity = open(1);
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        // The options item requests the storage permission with code 2, just as the index's
        // long-press menu does.
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();

        grantStorage();
        activity.onRequestPermissionsResult(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("photo_2.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper.jpg").toPath()));
        Intent setAs = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());

        swipe(activity, 2);
        // The long-press menu on page 2's photo needs no new request and writes photo_3.jpg to
        // wallpaper1.jpg beside the first copy.
        choose(longPress(page(activity, 2).findViewById(R.id.photo)), "Set as wallpaper");
        assertArrayEquals(asset("photo_3.jpg"), Files.readAllBytes(wallpaperCopy("wallpaper1.jpg").toPath()));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(activity).getNextStartedActivity()).getAction());
    }

    @Test
    public void shareFromTheToolbarActionAndTheLongPressMenu() throws Exception {
        Gallery65230_Content activity = open(0);
        MenuItem share = shadowOf(activity).getOptionsMenu().findItem(R.id.share);
        assertNotNull(share.getIcon());
        // share has an icon and must show as an action button, so it sits on the toolbar rather
        // than in the overflow.
        assertTrue(((MenuItemImpl) share).requiresActionButton());
        // Sharing from page 0 sends the provider URI of photo_1.jpg inside a chooser.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("content://com.mivorio.dev224097.app281878.provider.FileAssetProvider/" + PHOTOS + "photo_1.jpg",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        swipe(activity, 3);
        // The long-press Share on page 3 sends photo_4.jpg.
        choose(longPress(page(activity, 3).findViewById(R.id.photo)), "Share");
        assertEquals("content://com.mivorio.dev224097.app281878.provider.FileAssetProvider/" + PHOTOS + "photo_4.jpg",
                chosen(shadowOf(activity).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void wallpaperSetToastOnlyAfterThisScreenSetOne() throws Exception {
        Gallery65230_Content activity = open(3);
        // The options item on page 3 is the action given to assertSetsWallpaperDirectly, with
        // photo_4.jpg as the photo shown there.
        assertSetsWallpaperDirectly(activity, "photo_4.jpg", () -> shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper));
    }

    @Test
    public void upFromThePagerOpensTheIndexWhichHasNoUp() throws Exception {
        Gallery65230_Content activity = open(0);
        // The pager shows the Up arrow, and pressing home starts Gallery65230.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery65230.class.getName(), up.getComponent().getClassName());

        Gallery65230 index = Robolectric.buildActivity(Gallery65230.class).setup().get();
        // The index shows no Up arrow, and pressing home there starts nothing.
        assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        shadowOf(index).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(index).getNextStartedActivity());
    }
}
