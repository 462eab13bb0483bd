/*
 * Tests sharing and the app's content providers under Robolectric. Share, from the toolbar or from
 * the photo's long-press menu, must start a chooser around an ACTION_SEND whose stream is a
 * FileProvider copy with the same bytes as the asset; if the copy fails, nothing must start. The
 * assets provider must serve a photo by its asset path with its type, name and size and refuse
 * deletion. For a missing photo it must throw FileNotFoundException on open while still listing
 * the name.
 */
package com.mivorio.dev554305.app563165;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The third photo of the second gallery, which the long-press test shows by opening that
     * gallery at position 2.
     */
    private static final String PHOTO = "Gallery180376/gallery_2/photo_3.jpg";
    /**
     * The photo each gallery shows first, in the order of Galleries.CLASSES, because a gallery
     * opened without a position starts on it.
     */
    private static final String[] FIRST_PHOTOS = {"Gallery180370/gallery_1/photo_1.jpg", "Gallery180376/gallery_2/photo_1.jpg",
            "Gallery180377/gallery_3/photo_1.jpg", "Gallery225473/gallery_4/photo_1.jpg"};

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static byte[] read(InputStream in) throws Exception {
        // Try-with-resources closes the stream whether the read succeeds or throws.
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static byte[] asset(String path) throws Exception {
        return read(RuntimeEnvironment.getApplication().getAssets().open(path));
    }

    /** FileProvider keeps its roots across tests, while each test has a new files folder. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is reached by reflection and read with a null
        // instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private void assertSharedPhoto(Intent chooser, String assetPath) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev554305.app563165.provider", stream.getAuthority());
        // The bytes are read back through the resolver, so they come from the provider's copy and
        // not from the asset directly.
        assertArrayEquals(asset(assetPath), read(resolver.openInputStream(stream)));
    }

    /** Each gallery has its own copy of the share code, so each is tried. */
    @Test
    public void shareOffersTheCurrentPhotoThroughTheFileProvider() throws Exception {
        for (int g = 0; g < 4; g++) {
            MivorioActivity viewer = Galleries.open(Galleries.CLASSES[g], -1).get();
            shadowOf(viewer).clickMenuItem(R.id.share);
            assertSharedPhoto(shadowOf(viewer).getNextStartedActivity(), FIRST_PHOTOS[g]);
        }
    }

    /** With no room for the share copy, the toolbar's Share starts nothing. */
    @Test
    public void shareStartsNothingWhenTheCopyFails() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Replacing the files folder with a plain file of the same name makes every copy into it
        // fail.
        assertTrue(files.delete() && files.createNewFile());
        for (int g = 0; g < 4; g++) {
            MivorioActivity viewer = Galleries.open(Galleries.CLASSES[g], -1).get();
            shadowOf(viewer).clickMenuItem(R.id.share);
            assertNull(shadowOf(viewer).getNextStartedActivity());
        }
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShare() throws Exception {
        MivorioActivity viewer = Galleries.open(Gallery180376_Content.class, 2).get();
        // True means the long press was handled and opened a menu.
        assertTrue(Galleries.page(viewer, 2).findViewById(R.id.photo).performLongClick());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Set as wallpaper", items.getAdapter().getItem(0).toString());

        // Item 1 is the entry after Set as wallpaper; idling the looper lets any posted work run
        // before the check.
        shadowOf(menu).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertSharedPhoto(shadowOf(viewer).getNextStartedActivity(), PHOTO);
    }

    @Test
    public void assetProviderServesThePhotosToOtherApps() throws Exception {
        Uri photo = Uri.parse("content://com.mivorio.dev554305.app563165.assets/" + PHOTO);
        assertEquals("image/jpeg", resolver.getType(photo));
        try (Cursor cursor = resolver.query(photo, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset(PHOTO).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        assertArrayEquals(asset(PHOTO), read(resolver.openInputStream(photo)));
        assertArrayEquals(asset(PHOTO),
                read(resolver.openTypedAssetFileDescriptor(photo, "image/*", null).createInputStream()));
        // No rows are deleted, and the photo still reads the same afterwards.
        assertEquals(0, resolver.delete(photo, null, null));
        assertArrayEquals(asset(PHOTO), read(resolver.openInputStream(photo)));
    }

    @Test
    public void assetProviderRefusesAMissingPhotoAndListsItWithoutASize() {
        Uri missing = Uri.parse("content://com.mivorio.dev554305.app563165.assets/Gallery180370/gallery_1/none.jpg");
        FileNotFoundException error = assertThrows(FileNotFoundException.class, () -> resolver.openInputStream(missing));
        // The exact message is checked as well as the exception type.
        assertEquals("Unable to open file: " + missing, error.getMessage());
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("none.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The cursor has no SIZE column at all, rather than a zero size, when the photo is
            // missing.
            assertFalse(cursor.getColumnIndex(OpenableColumns.SIZE) >= 0);
        }
    }
}
