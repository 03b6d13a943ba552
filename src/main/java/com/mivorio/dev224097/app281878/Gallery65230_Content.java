/*
 * Shows one gallery's photos in a swipeable pager, one fragment per entry of the photo-file string
 * array, and lets the user share the current photo or set it as wallpaper. Setting a wallpaper
 * first checks the storage-write permission. It then copies the bundled asset into a public
 * pictures folder under a unique name, finds or inserts a MediaStore row for the copy and offers a
 * "set as" chooser, writing through WallpaperManager when no app handles that. One
 * caption-visibility flag is shared by all pages; it is saved with the instance state and pushed
 * to the current fragment and to any others the adapter still reaches through weak references. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast after a
 * wallpaper change this activity made itself.
 */
package com.mivorio.dev224097.app281878;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery65230_Content
        extends MivorioActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Creates a PhotoViewerFragment for each photo and keeps weak references to live fragments by
     * position, so the caption toggle can reach them.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int pendingIndex = -1;
    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed when the activity is constructed. The wallpaper context-menu entry and options item
     * are offered only when it is true, and setAsWallpaper does nothing when it is false.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isUnsupported();
    private boolean shareEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or when the change
     * broadcast arrives. The success toast therefore appears only for changes made here, not for
     * those made by other apps or through the chooser.
     */
    private boolean wallpaperPending = false;
    /**
     * Static, so one instance serves every instance of this activity; it is only read by
     * isParentReachable.
     */
    private static ThemeChecker themeChecker = new ThemeChecker();
    /**
     * When false, the captions item is removed from the options menu. It is also the starting
     * visibility when no saved state exists.
     */
    private boolean captionsDefault = true;
    /**
     * Toggled from the options menu, stored under "CaptionState" and read when a fragment is
     * created or refreshed.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Created in onCreate and handed to every fragment built by the adapter.
     */
    private AdHelper imageCache = null;
    /**
     * Set to 2 before a permission request; onRequestPermissionsResult only continues the
     * wallpaper flow for request code 2.
     */
    private int permissionRequestCode;

    private Uri exportPhotoToStorage(int position, boolean asWallpaper) {
        Uri result = null;
        File externalFile = null;
        String assetPath = getPhotoPath(position);
        if (assetPath != "") {
            // Get extension from asset path
            Uri inputUri = Uri.parse(assetPath);
            if (inputUri != null) {
                String assetFileName = inputUri.getLastPathSegment();
                // The extension includes the dot, so "cat.png" gives ".png".
                String assetExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                String baseName;
                String extension;
                // Wallpaper copies are always named "wallpaper" plus the asset's extension, for
                // example wallpaper.png, then wallpaper1.png when that already exists.
                if (asWallpaper) {
                    baseName = "wallpaper";
                    extension = assetExtension;
                    if (assetFileName == null || "".equals(assetFileName)) {
                        extension = ".jpg";
                    } else {
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    }
                } else {
                    // Other exports use the whole asset file name as the base and its extension as
                    // the suffix.
                    baseName = "image";
                    extension = ".jpg";
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        baseName = assetFileName;
                        extension = assetFileName.substring(assetFileName.lastIndexOf("."));
                    }
                }
                File imagesDir;
                // API 8 and later ask the system for the public Pictures directory; older builds
                // assemble the same path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    imagesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Fotos Graciosas para Wasap");
                } else {
                    imagesDir = new File(Environment.getExternalStorageDirectory()    + File.separator + "Pictures" + File.separator + "Fotos Graciosas para Wasap");
                }
                // Creates the folder tree on the first export; later exports reuse it.
                if (!imagesDir.exists()) {
                    imagesDir.mkdirs();
                }
                String uniqueUrl = null;
                String outputStorage = imagesDir.getAbsolutePath();
                if (outputStorage != null) {
                    // Picks the first name in the folder that is not taken yet, so earlier exports
                    // are never overwritten.
                    uniqueUrl = uniqueFileUrl(outputStorage, baseName, extension);
                }
                if (uniqueUrl != null) {
                    result = Uri.parse(uniqueUrl);
                    if (result != null) {
                        externalFile = new File(result.getPath());
                    }
                }
                if (externalFile != null) {
                    AssetFileDescriptor assetFileDescriptor;
                    try {
                        assetFileDescriptor = this.getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(assetFileDescriptor, externalFile);
                        // Scanning makes the copy visible to galleries and gives it a MediaStore
                        // row. The broadcast is asynchronous, so setAsWallpaper also handles the
                        // case where no row exists yet.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        externalFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return result;
    }

    private static String uniqueFileUrl(String outputStorage, String attachmentName, String extension) {
        String fileName = attachmentName + extension;
        File outputFile = new File(outputStorage, fileName);
        int count = 0;
        while (outputFile.exists()) {
            fileName = attachmentName + ++count + extension;
            outputFile = new File(outputStorage, fileName);
        }
        return "file://" + outputStorage + File.separator + fileName;
    }

    /**
     * When write permission is already held, it sets the current page as wallpaper at once.
     * Otherwise it requests the permission, after an explanatory dialog when the system says a
     * rationale should be shown, and onRequestPermissionsResult continues on a grant.
     */
    private void checkStoragePermissionThenSet() {
        permissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String requestPermissionMessage = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery65230_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            // Cancel leaves the permission unrequested, so no wallpaper is set.
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(requestPermissionMessage)
                        .setPositiveButton(android.R.string.ok, dialogClickListener)
                        .setNegativeButton(android.R.string.cancel, dialogClickListener)
                        .create()
                        .show();
            } else {
                // Uses the literal 2, the same value stored in permissionRequestCode and matched
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Positions outside the adapter range are ignored, for example position+1 past the last page
     * during a scroll. instantiateItem returns the existing fragment or creates one, and also
     * refreshes the adapter's weak map.
     */
    private void applyFragmentState(int position, boolean visible, boolean recreateViews) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(visible, recreateViews);
            }
        }
    }

    /**
     * Streams the asset into the file through an 8 KB buffer. Errors are logged and rethrown to
     * the caller, and the streams are closed in finally whether the copy worked or not.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outF) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte buf[] = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outF));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Returns a chooser around an image/jpeg ACTION_SEND whose stream is the app's asset content
     * provider URI with the asset path appended. It returns null when sharing is off or the
     * position has no photo.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;
        if (this.shareEnabled) {
            result = null;
            Intent intent;
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                String assetPath = getPhotoPath(position);

                if (assetPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev224097.app281878.provider.FileAssetProvider/" + assetPath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }
            if (intent != null) {
                result = Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }
        return result;
    }

    /**
     * Maps a page index to its path under the gallery's asset folder. It returns "" for an
     * out-of-range index or an empty array entry, and every caller tests for that value before
     * using the path.
     */
    private String getPhotoPath(int index) {
        Resources resources = getResources();
        String [] photoArray = resources.getStringArray(R.array.Gallery65230_photo_files);
        String assetPath = "";
        if (index >= 0 && index < photoArray.length && photoArray[index] != "") {
            assetPath = ("Gallery65230/gallery_281878_224097_65230/" + photoArray[index]);
        }
        return assetPath;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery65230_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        // The two unpinned detail styles are swapped for their pinned forms; any other style is
        // returned unchanged.
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)            return R.style.DetailOverrides_PinnedWithBackgroundImage;

        if (resId == R.style.DetailOverrides_UnpinnedNoImage)            return R.style.DetailOverrides_PinnedNoImage;
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        Resources resources = getResources();
        return resources.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation to the parent screen is allowed only when the theme check for "material"
        // passes.
        return themeChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * On API 9 and later, or when a chooser is supported, the photo is exported and offered to
     * other apps through an ACTION_ATTACH_DATA chooser. Otherwise the asset is streamed straight
     * into WallpaperManager.
     */
    private void setAsWallpaper (int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsChooser()) {
            if (this.wallpaperEnabled) {
                String inputPath = getPhotoPath(position);
                if (inputPath != "") {
                    // wallpaperEnabled is true inside this branch, so the copy is always named
                    // wallpaper*.
                    Uri outputUri = exportPhotoToStorage(position, this.wallpaperEnabled);
                    File outputFile = new File (outputUri.getPath());
                    String outputPath = outputFile.getAbsolutePath();
                    // Looks up the MediaStore row for the exported file by its absolute path to
                    // get a content Uri that the receiving app can open.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { outputPath }, null);
                    Uri externalContentUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        externalContentUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));

                    } else {
                        // When the scan has not registered the file yet, a row is inserted with
                        // just its path so that a content Uri still exists.
                        if (outputFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, outputPath);
                            externalContentUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (externalContentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(externalContentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app the user picks read the content Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooserIntent = Intent.createChooser (intent, this.getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException exception) {
                            // When no app answers the chooser, WallpaperSupport's fallback is used
                            // if it has one; otherwise the asset is written directly.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);

                            } else {
                                try {
                                    if (inputPath != "") {
                                        try {
                                            // setStream leaves the InputStream open, so it is closed here
                                            this.wallpaperPending = true;
                                            InputStream inputStream = this.getResources().getAssets().open(inputPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException exception1) {
                                            this.wallpaperPending = false;
                                            Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    }
                                } catch (NullPointerException exception1) {
                                }
                            }
                        }
                    }
                }
            }
        } else if (this.wallpaperEnabled) {
            // Devices below API 9 without chooser support take this path: a direct write with the
            // same pending-flag handling.
            String inputPath = getPhotoPath(position);
            if (inputPath != "") {
                try {
                    // setStream leaves the InputStream open, so it is closed here
                    this.wallpaperPending = true;
                    InputStream inputStream = this.getResources().getAssets().open(inputPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException exception) {
                    this.wallpaperPending = false;
                    Toast toast = Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match onCreateContextMenu: 1 sets the wallpaper and 3 shares. Group 2 is consumed
     * without any action, and any other group goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int currentPage = this.viewPager.getCurrentItem();
        if (currentPage != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        // Goes through the permission check, which may defer the actual setting to
                        // onRequestPermissionsResult.
                        checkStoragePermissionThenSet();
                    }
                    result = true;
                    break;
                case 2:
                    result = true;
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent chooserIntent = createShareIntent(currentPage);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    result = true;
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The caption state is restored before the adapter exists because getItem passes
        // captionsVisible into each new fragment.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery65230_activity_title);
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsDefault;
        }
        this.imageCache = AdHelper.create(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperChangedReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // The 16dp gap between pages is converted to pixels, for example 32px at a display density
        // of 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // A missing extra keeps -1, which leaves the pager on its first page.
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }
            if (index != -1)
            {
                viewPager.setCurrentItem(index, false);
            }
        }
        LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
        // An ad is loaded into the content ad layout here, and again from onDelayedAdLoad.
        AdLoader.load(this, linearLayout, AdSettings.AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // Group 1 is the wallpaper entry and group 3 the share entry; onContextItemSelected
            // switches on these group ids.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // Removes the inflated captions and wallpaper items when those features are off.
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code under R.id.share so that onOptionsItemSelected
            // handles it, and it is shown as an always-visible action icon.
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout linearLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, linearLayout, AdSettings.AdConfig.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperChangedReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page recreates its caption views, while the other held pages only
                // take the new flag. Fragments already collected are skipped, and they pick up the
                // flag when getItem rebuilds them.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                applyFragmentState(currentItem, this.captionsVisible, true);
                for (int index = 0; index < pagerAdapter.getCount(); ++index) {
                    WeakReference<Fragment> weakReference = pagerAdapter.fragments.get(index);
                    Fragment cachedFragment = null;
                    if (weakReference != null) {
                        cachedFragment = weakReference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (index != currentItem && fragment != null) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                result = true;
                break;
            case R.id.set_as_wallpaper:
                checkStoragePermissionThenSet();
                result = true;
                break;
            case R.id.share:
                // Shares the page shown right now.
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // Page scroll state changed
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // Page scrolled
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe both visible pages, position and position+1, are given the current
        // caption state so neither of them lags.
        applyFragmentState (position, captionsVisible, false);
        applyFragmentState(position + 1, captionsVisible, false);
    }

    // Page selected
    @Override
    public void onPageSelected(int position) {
        // Resets the pager's pageState on each selection before syncing the newly selected page's
        // captions.
        this.viewPager.pageState = null;
        applyFragmentState (position, captionsVisible, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2:
                // A denial or an empty result, such as a cancelled request, ends the flow
                // silently. A grant continues with the page shown at that moment.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }

                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to visible when the key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Stored under the key read by both onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Set the content view
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows one toast per set and then clears the flag, so later wallpaper changes stay silent
     * until the next direct write.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
                toast.show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * FragmentStatePagerAdapter owns the fragments. The weak map lets the activity reach live ones
     * without keeping them from being collected.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Entries are never removed, only cleared. A lookup can therefore return a reference that
         * yields null, which callers check.
         */
        Map<Integer, WeakReference<Fragment>> fragments;

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = new HashMap<>();
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clearing the reference means the caption toggle skips fragments the pager has torn
            // down.
            WeakReference<Fragment> weakReference = this.fragments.get(position);
            if (weakReference != null) {
                weakReference.clear();
            }
        }

        public final int getCount() {
            Resources resources = getResources();
            // Re-reads the resource array on every call, so the count always matches the files
            // array.
            return resources.getStringArray(R.array.Gallery65230_photo_files).length;
        }

        /**
         * Builds the fragment from three parallel arrays at the same index. The titles and
         * captions arrays must have at least as many entries as the files array, since position
         * covers its full range.
         */
        public final Fragment getItem(int position) {

            Fragment result = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoArray = resources.getStringArray(R.array.Gallery65230_photo_files);
                String[] photoTitleArray = resources.getStringArray(R.array.Gallery65230_photo_titles);
                String[] photoCaptionArray = resources.getStringArray(R.array.Gallery65230_photo_captions);
                if (photoArray != null && photoTitleArray != null && photoCaptionArray != null) {

                    // Passing the current captionsVisible means fragments created after a toggle
                    // start in the right state.
                    result = PhotoViewerFragment.newInstance("Gallery65230/gallery_281878_224097_65230/" + photoArray[position], photoTitleArray[position], photoCaptionArray[position], captionsVisible, imageCache);
                }
            }

            return result;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored by the FragmentManager without calling
            // getItem, so the weak map is refreshed here rather than in getItem.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> weakReference = this.fragments.get(position);
                if (weakReference != null) {
                    weakReference.clear();
                }
                this.fragments.put(position, new WeakReference<Fragment>(photoViewerFragment));
            }
            return object;
        }
    }
}
