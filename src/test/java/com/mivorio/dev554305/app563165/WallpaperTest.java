package com.mivorio.dev554305.app563165;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String[] FOLDERS = {"Gallery180370/gallery_1/", "Gallery180376/gallery_2/",
            "Gallery180377/gallery_3/", "Gallery225473/gallery_4/"};

    private final Application app = RuntimeEnvironment.getApplication();
    private final PathMediaStore mediaStore = new PathMediaStore();

    /**
     * The media store of a device that takes file paths, as Android 9 and older do: Robolectric's
     * own refuses the _data column, as Android 10 and later do.
     */
    private static final class PathMediaStore extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void useAMediaStoreThatTakesPaths() {
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
    }

    private static File savedCopy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Fondos de Paisajes HD/" + name);
    }

    private static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /** Each gallery has its own copy of this code, so each is tried; their copies share one folder. */
    @Test
    public void grantedPermissionSavesACopyAndOffersTheSetAsChooser() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        for (int g = 0; g < 4; g++) {
            MivorioActivity viewer = Galleries.open(Galleries.CLASSES[g], 1).get();
            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);

            File copy = savedCopy(g == 0 ? "wallpaper.jpg" : "wallpaper" + g + ".jpg");
            assertArrayEquals(asset(FOLDERS[g] + "photo_2.jpg"), Files.readAllBytes(copy.toPath()));
            boolean scanned = false;
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
                        && copy.getPath().equals(broadcast.getData().getPath());
            }
            assertTrue(scanned);
            assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(g));

            Intent chooser = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Set picture as", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("image/*", attach.getType());
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, g + 1), attach.getData());
            String event = ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg;
            assertEquals("Photo | Set picture as | " + FOLDERS[g] + "photo_2.jpg", event);
        }
    }

    @Test
    public void withoutPermissionOnlyOkOfTheRationaleRequestsIt() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (Class<?> gallery : Galleries.CLASSES) {
            MivorioActivity viewer = Galleries.open(gallery, -1).get();
            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(gallery.getName(), shadowOf(viewer).getLastRequestedPermission());

            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{STORAGE}, shadowOf(viewer).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void requestWithoutRationaleThenDenialDoesNothingAndGrantGoesOn() {
        for (Class<?> gallery : Galleries.CLASSES) {
            MivorioActivity viewer = Galleries.open(gallery, -1).get();
            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
            shadowOf(viewer).clearNextStartedActivities();

            viewer.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
            assertNull(gallery.getName(), shadowOf(viewer).getNextStartedActivity());
            viewer.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
        }
    }

    /** Robolectric has no system chooser: with activities checked, starting one fails as on a device without it. */
    @Test
    public void withoutAChooserTheWallpaperIsSetDirectlyWithOneToast() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        MivorioActivity viewer = Galleries.open(Gallery180370_Content.class, -1).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAChooserAnAppThatSetsWallpapersIsOfferedInstead() {
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("org.example.wallpapers", "org.example.wallpapers.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, new IntentFilter(Intent.ACTION_SET_WALLPAPER));
        MivorioActivity viewer = Galleries.open(Gallery180377_Content.class, -1).get();

        // The fallback starts its own chooser, which fails here too: the wallpaper is not set directly.
        assertThrows(ActivityNotFoundException.class, () -> shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void restrictedDeviceOffersNoWallpaperItem() {
        MivorioActivity viewer = Galleries.open(Gallery225473_Content.class, -1).get();
        Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));

        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        viewer = Galleries.open(Gallery225473_Content.class, -1).get();
        menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.share));
    }
}
