/*
 * Checks the content provider under ROOT through the app's ContentResolver. It covers what a
 * query, getType, an input stream and an asset descriptor return for a bundled photo, how a
 * missing file is reported, and that insert, update and delete leave the data as it was.
 */
package com.mivorio.dev224097.app281878;

import static com.mivorio.dev224097.app281878.Screens.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private static final String ROOT = "content://com.mivorio.dev224097.app281878.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void anotherAppReadsThePhotoThroughTheProvider() throws Exception {
        Uri uri = Uri.parse(ROOT + PHOTOS + "photo_2.jpg");
        byte[] photo = asset("photo_2.jpg");
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // The column order is fixed: name, size, mime type, then _data, which holds the bare
            // file name rather than a path.
            assertArrayEquals(new String[] {"_display_name", "_size", "mime_type", "_data"}, cursor.getColumnNames());
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_2.jpg", cursor.getString(0));
            // The reported size equals the asset's byte count, as does the descriptor length
            // checked below.
            assertEquals(photo.length, cursor.getLong(1));
            assertEquals("image/jpeg", cursor.getString(2));
            assertEquals("photo_2.jpg", cursor.getString(3));
        }
        // getType agrees with the mime_type column.
        assertEquals("image/jpeg", resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        try (AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r")) {
            assertEquals(photo.length, descriptor.getLength());
        }
    }

    @Test
    public void aMissingFileHasNoSizeAndCannotBeOpened() throws Exception {
        Uri missing = Uri.parse(ROOT + PHOTOS + "missing.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // A missing file drops the _size column entirely rather than reporting a size, and
            // opening it fails with the message asserted below.
            assertArrayEquals(new String[] {"_display_name", "mime_type", "_data"}, cursor.getColumnNames());
        }
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    @Test
    public void writesChangeNothing() throws Exception {
        Uri uri = Uri.parse(ROOT + PHOTOS + "photo_1.jpg");
        ContentValues values = new ContentValues();
        values.put("_display_name", "other.jpg");
        // Insert answers null, update and delete answer 0, and a later query still shows the
        // original name.
        assertNull(resolver.insert(uri, values));
        assertEquals(0, resolver.update(uri, values, null, null));
        assertEquals(0, resolver.delete(uri, null, null));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_1.jpg", cursor.getString(0));
        }
    }
}
