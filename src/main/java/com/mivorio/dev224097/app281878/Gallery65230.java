/*
 * Activity that shows a grid of photo thumbnails from a folder in the app's assets, with a
 * long-press menu to share a photo or set it as wallpaper. onCreate sizes the columns from the
 * display and builds PhotoAdapter. Each ThumbnailHolder sends taps back to this activity through
 * ItemClickListener, and its context menu stores the adapter position as the menu item id, which
 * onContextItemSelected reads. Sharing passes a content URI for the asset. Setting wallpaper may
 * first ask for storage permission, keeping the position in selectedIndex until
 * onRequestPermissionsResult; the asset is then copied into the public Pictures folder and offered
 * through a set-as chooser, or written to the wallpaper directly. wallpaperPending ties a direct
 * set to WallpaperReceiver, which shows a success toast when the system reports the change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery65230 extends MivorioActivity implements ItemClickListener {


    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;


    /**
     * Static, so one checker is shared by every instance; isParentReachable delegates to it.
     */
    private static MivorioActivity.ThemeChecker parentChecker = new MivorioActivity.ThemeChecker();

    /**
     * -1 means the theme style is not set yet. permissionRequestCode starts at 0.
     */
    int permissionRequestCode, themeStyle = -1;

    /**
     * Created only when the layout contains the recycler view, otherwise it stays null.
     */
    PhotoAdapter adapter;

    /**
     * Evaluated once when the class loads. It decides whether holders register a context menu, and
     * whether the wallpaper item is added and acted on.
     */
    private static boolean canSetWallpaper = !WallpaperSupport.isUnsupported();
    /**
     * Gates both the share menu item and its handling in onContextItemSelected.
     */
    private static boolean canShare = true;
    /**
     * selectedIndex keeps the position chosen from the wallpaper menu across the asynchronous
     * permission request.
     */
    private int selectedPosition = -1, selectedIndex;
    /**
     * Set just before a direct WallpaperManager.setStream and cleared on failure or when
     * WallpaperReceiver sees the change, so the success toast only follows a wallpaper set from
     * here.
     */
    private boolean wallpaperPending = false;

    /**
     * layoutType chooses the layout manager in onCreate: 0 gives a vertical list, 1 gives a grid
     * of columnCount columns, and any other value falls back to the list.
     */
    private int columnWidth = 0, columnCount = 0, layoutType = 1;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ACTION_WALLPAPER_CHANGED arrives for any wallpaper change; the receiver filters these
        // with wallpaperPending.
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        // The field starts at -1, so on a new instance the theme style is always read here.
        if (themeStyle == -1) {
            themeStyle = ThemeUtils.getThemeStyle(this);
        }

        setToolbarTitle(R.string.Gallery65230_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Calculate the column width and number
            final WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter side. On a 1080x1920 display that is 360 and
            // gives 3 columns; on 1000x1700 it is 333, and 1000/333 = 3.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            // Rounds the count up when the width is not an exact multiple: 1000/333.0 is just
            // above 3, so the count becomes 4 and columns never exceed the first estimate.
            if (columnCount < (display.getWidth() / (double)columnWidth)) {
                columnCount++;
            }
            // Splits the width evenly over the columns, e.g. 1000/4 = 250; any remainder pixels
            // are lost to integer division.
            columnWidth = (display.getWidth() / columnCount);

            // Changes in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            // pick the layout manager for the layout type
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // specify an adapter
            adapter = new PhotoAdapter(this, columnWidth, this);

            if (layoutType == 1) {
                // The spacing decoration is added only for the grid layout.
                GridSpacingDecoration decoration = new GridSpacingDecoration(this, 4.0F);
                recyclerView.addItemDecoration(decoration);
            }
            recyclerView.setAdapter(adapter);
        }
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad loads ads into this same layout again.
        AdLoader.load(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it registered would leak the receiver
        // beyond the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This request code must match the literal 2 passed to requestPermissions and the
            // permissionRequestCode value set for group 1. Otherwise the result falls through to
            // super and the wallpaper is never set.
            case 2: {
                // Only the first result is checked, since a single permission is requested. On
                // denial nothing happens and selectedIndex is kept.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedIndex);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Adapter over the thumbnail file names in one string array resource; each cell resolves its
     * asset under a fixed folder through the shared image cache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.ThumbnailHolder> {

        private AdHelper imageCache = null;
        Resources resources;
        String[] photoFiles;
        private final LayoutInflater inflater;
        private ItemClickListener clickListener;
        /**
         * Read once in the constructor, and getItemCount is the length of that array.
         */
        int arrayResId = R.array.Gallery65230_photo_index_files;

        /**
         * Side length in pixels of each square thumbnail, the column width computed in onCreate.
         */
        private int thumbSize;

        public PhotoAdapter(Context context, int size, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            // Shared instance from AdHelper that answers drawable lookups by asset path.
            this.imageCache = AdHelper.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(arrayResId);
            thumbSize = size;
            clickListener = listener;
        }


        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(ThumbnailHolder holder, int position) {
            if (holder != null && holder.thumbnail != null){
                // Example: an entry a.jpg becomes the asset path
                // Gallery65230/gallery_281878_224097_65230/a.jpg.
                String assetPath = "Gallery65230/gallery_281878_224097_65230/" + photoFiles[position];
                final ImageLoadTask task = new ImageLoadTask(holder.thumbnail, assetPath);
                // The tag is set before the lookup and cleared only when the cache returns a
                // drawable at once. Otherwise the view keeps the path as its tag and no drawable
                // is set here.
                holder.thumbnail.setTag(assetPath);
                BitmapDrawable result = this.imageCache.getDrawable(assetPath, task);
                if (result != null) {
                    holder.thumbnail.setImageDrawable(result);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the returned view itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbSize, clickListener);
      }

        /**
         * One grid cell: forwards taps to the listener and builds the long-press menu for its own
         * position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(View view, int size, ItemClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // With neither wallpaper nor share available no listener is set, so a long press
                // shows no menu.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces the thumbnail to a size by size square, so every cell matches the
                    // column width.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.listener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while a layout is pending, and
                    // that value is passed on unchanged.
                    final int position = getAdapterPosition();
                    this.listener.onItemClick(position);
                }
            }
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery65230.canSetWallpaper) {
                    // The group id encodes the action (1 for wallpaper, 3 for share) and the item
                    // id the adapter position; onContextItemSelected decodes both.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery65230.canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position){
        try {
            // Looked up by name at run time; if the class is absent the tap does nothing.
            Class clazz = Class.forName("com.mivorio.dev224097.app281878.Gallery65230_Content");
            Intent intent = new Intent(this, clazz);
            // CLEAR_TOP brings an existing instance of the target forward and drops the activities
            // above it in the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Passes the tapped adapter position under the index_position key.
            intent.putExtra("index_position", position);
            Navigator.open(this, intent);
        }
        catch (ClassNotFoundException e) {
            // Ignore and do nothing
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }




    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // Supplies the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.check(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery65230_activity_title);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu. A value of -1 means the
        // holder had no position, and the choice is passed to super.
        int index = item.getItemId();

        if (index != -1) {
            switch(item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Stored before any branching so the dialog listener and the permission
                        // callback use the same code and position.
                        permissionRequestCode = 2;
                        selectedIndex = index;
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            // True when the user has denied the permission before without choosing
                            // not to be asked again, so an explanation is shown first.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only OK requests the permission; Cancel just closes the
                                        // dialog and leaves the wallpaper unset.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery65230.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);                                        break;
                                        }
                                    }
                                };
                                // Explain why the permission is needed before requesting it
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener)
                                        .create()
                                        .show();


                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // The permission is already granted, so the wallpaper flow starts at
                            // once.
                            setAsWallpaper(selectedIndex);
                        }
                    }
                    break;
                case 2:
                    // onCreateContextMenu never adds group 2; an item with that group is consumed
                    // without action.
                    break;
                case 3:
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            // The content URI's path is the asset path. FileAssetProvider strips
                            // the leading slash, opens that asset and reports it as image/jpeg.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(index);
                            if (assetPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev224097.app281878.provider.FileAssetProvider/" + assetPath));
                                // The chooser makes the user pick the receiving app, under a
                                // titled prompt.
                                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            }
                        }
                        if (intent != null) {
                            // intent is still null when the asset path was empty, so nothing is
                            // started.
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Groups 1, 2 and 3 all report the item as handled, even when a flag check skipped the
            // action.
            return true;
        }
        return super.onContextItemSelected(item);
    }



    /**
     * Copies the asset into a public Pictures subfolder without overwriting an existing file.
     * Wallpaper copies are renamed, so "x/b.png" becomes "wallpaper.png", then "wallpaper1.png",
     * and so on. A failed copy is deleted and reported, and the target uri is still returned, so
     * that file may not exist.
     */
    private Uri copyAssetToPictures(int index, boolean isWallpaper) {
        // An empty path means the array entry was empty, and the method then returns null.
        String assetPath = getAssetPath(index);
        File copyFile = null;
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                    else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else if ((fileName == null || "".equals(fileName))) {
                    fileName = "image";
                    extension = ".jpg";
                }
                File baseDir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Public Pictures directory with a fixed app subfolder, created below if
                    // absent. Before Froyo the same place is built by hand under the external
                    // storage root.
                    baseDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fotos Graciosas para Wasap");
                }
                else {
                    baseDir =  new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fotos Graciosas para Wasap");
                }
                if (!baseDir.exists()) {
                    baseDir.mkdirs();
                }
                String uriString = baseDir.getAbsolutePath();
                if (uriString != null) {
                    uriString = uniqueFileUri(uriString, fileName, extension);
                }
                if (uriString != null) {
                    uri = Uri.parse(uriString);
                    if (uri != null) {
                        copyFile = new File(uri.getPath());
                    }
                }
                else {
                    uri = null;
                }
                if (copyFile != null) {
                    try {
                        // The descriptor points at the packaged asset; copyStream writes every
                        // byte to the new file and closes its streams.
                        copyStream(getResources().getAssets().openFd(assetPath), copyFile);
                        // Asks the media scanner to index the new file so it can appear in
                        // MediaStore, which setAsWallpaper then queries.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        return uri;
                    }
                    catch (IOException e) {
                       e.printStackTrace();
                       copyFile.delete();
                       // The wallpaper failure message is shown for any failed copy, including a
                       // copy made for sharing.
                       Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return uri;
            }
        }
        return null;
    }


    private static String uniqueFileUri(String basePath, String baseName, String suffix) {
        int index = 0;
        String pictureFileName = baseName + suffix;
        File pictureFile = new File(basePath, pictureFileName);
        while (pictureFile.exists()) {
            pictureFileName = baseName + ++index + suffix;
            pictureFile = new File(basePath, pictureFileName);
        }
        return "file://" + basePath + File.separator + pictureFileName;
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Closing the buffered output in finally
     * flushes the last chunk, and an IOException is printed and rethrown so the caller can delete
     * the partial file.
     */
    private static void copyStream(AssetFileDescriptor afd, File copyFile) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(copyFile));

            int l = 0;
            while ((l = input.read(buffer)) != -1) {
                output.write(buffer, 0, l);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Reads the whole photo file array on each call, so index must be within its bounds. An empty
     * entry yields an empty path, which callers treat as nothing to act on.
     */
    private String getAssetPath(int index) {
        String assetPath = "";
        String photoFiles[] = getResources().getStringArray(R.array.Gallery65230_photo_files);
        if (photoFiles[index] != "") {
            assetPath = "Gallery65230/gallery_281878_224097_65230/" + photoFiles[index];
        }
        return assetPath;
    }


    /**
     * Takes one of two routes. On Gingerbread and later, or where a chooser is supported, the
     * asset is copied to Pictures, registered in MediaStore and offered through a set-as chooser.
     * Otherwise it is streamed straight into WallpaperManager.
     */
    private void setAsWallpaper(int index) {
        if (canSetWallpaper) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsChooser()) {
                if (canSetWallpaper) {
                    String assetPath = getAssetPath(index);
                    if (assetPath != "") {
                        // canSetWallpaper is true here, so the copy is named wallpaper, with a
                        // number added when that name is taken.
                        Uri destination = copyAssetToPictures(index, canSetWallpaper);

                        File file = new File(destination.getPath());
                        String filePath = file.getAbsolutePath();

                        Uri uri = null;
                        // Looks up an existing MediaStore row by file path. A match turns its _ID
                        // into a content URI, e.g. id 42 gives the external images URI with /42
                        // appended.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { BaseColumns._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { filePath }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(BaseColumns._ID));
                            uri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            uri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        }
                        // Closed whether or not a row was found.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null) {
                            // ACTION_ATTACH_DATA on an image URI asks the user to pick an app to
                            // use the picture. The read and write grants let that app open the
                            // content URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA)
                                    .setDataAndType(uri, "image/*")
                                    .putExtra("mimeType", "image/*")
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                // If no app handles the intent, a WallpaperSupport fallback is
                                // shown when one exists; otherwise the asset is written directly
                                // as the wallpaper.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                }
                                else {
                                    try {
                                        if (assetPath != "") {
                                            try {
                                                // Set before setStream so the change broadcast it
                                                // causes finds the flag set; it is reset if opening
                                                // or writing the asset fails.
                                                wallpaperPending = true;
                                                InputStream inputFile = getResources().getAssets()
                                                        .open(assetPath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputFile);
                                                } finally {
                                                    // Closed in finally so the asset stream is released
                                                    // even when setStream throws.
                                                    inputFile.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1) {
                                                wallpaperPending = false;
                                                Toast.makeText(this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException ex2) {
                                        // Ignore and do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // On older devices without a chooser the asset is set directly, without copying it
                // to storage or asking for permission.
                String assetPath = getAssetPath(index);
                if (assetPath != "") {
                    try {
                        wallpaperPending = true;
                        InputStream inputFile = getResources().getAssets()
                                .open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputFile);
                        } finally {
                            inputFile.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * An inner class, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper change while the flag is set counts as success. The flag is then
            // cleared so later changes show no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
