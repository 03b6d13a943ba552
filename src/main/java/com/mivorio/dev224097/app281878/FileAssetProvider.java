/*
 * Read-only content provider that serves files from the app's assets, using a URI's path without
 * its leading slash as the asset path. openAssetFile and openTypedAssetFile return an asset file
 * descriptor for that path. query returns a one-row cursor with the display name, MIME type and
 * data column, plus the size when it can be read. getType and query report image/jpeg for every
 * URI, and insert, update, delete and openFile return null or zero. The AssetManager is fetched
 * once in onCreate and shared by all calls.
 */
package com.mivorio.dev224097.app281878;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Simple content provider for accessing asset files
 */
public class FileAssetProvider extends ContentProvider {

    private AssetManager assets;

    /**
     * Fills the URI into a string resource, using the application-wide context rather than the
     * provider's own.
     */
    private static String buildErrorMessage(Uri uri) {
        final Context context = MivorioApplication.getAppContext();
        return context.getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Same value for every URI, and query reports the same MIME type.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assets = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        // Strips the leading slash, so a path of /dir/a.jpg becomes the asset name dir/a.jpg. An
        // empty path gives null and a FileNotFoundException.
        String fileName = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            // openFd throws IOException for an asset that is missing or stored compressed. Both
            // cases become FileNotFoundException, the only checked exception this method may
            // throw.
            return assets.openFd(fileName);
        }
        catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeType, Bundle opts) throws FileNotFoundException {
        // Same lookup as openAssetFile; the requested MIME type and the options are not consulted.
        String fileName = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
        try {
            return assets.openFd(fileName);
        }
        catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
            String selection, String[] selectionArgs,
            String sortOrder) {
        AssetFileDescriptor fileDescriptor;
        // The size lookup is best effort: an empty path or an asset that cannot be opened leaves
        // length at 0.
        String fileName = uri.getPath().isEmpty() ? null : uri.getPath().substring(1);
        long length = 0;
        if (fileName != null) {
            try {
                fileDescriptor = this.assets.openFd(fileName);
                if (fileDescriptor != null) {
                    length = fileDescriptor.getLength();
                    try {
                        // The descriptor is opened only to read its length, so it is closed right
                        // away and close errors are dropped.
                        fileDescriptor.close();
                    }
                    catch (IOException e) {
                    }
                }
            }
            catch (IOException e) {
                // Ignore
            }
        }
        // A zero length drops the _size column rather than reporting 0. A 2048-byte asset gives
        // name, size, type and data, while an unreadable one gives name, type and data.
        String[] columnNames = length == 0 ? new String[] { "_display_name", "mime_type", "_data" }
                : new String[] { "_display_name", "_size", "mime_type", "_data" };
        final MatrixCursor cursor = new MatrixCursor(columnNames);
        // Row order must match columnNames. The display name and _data both hold the last path
        // segment, e.g. a.jpg for /dir/a.jpg.
        Object row[] = length == 0 ? new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() }
                : new Object[] { uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment() };
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return 0;
    }
}
