/*
 * Checks the set-as-wallpaper menu action of every gallery viewer under Robolectric. With storage
 * permission granted, the shown photo's asset is copied into one shared folder under the public
 * Pictures directory. The copy is reported to the media scanner and MediaStore, logged under the
 * Analytics tag, and handed to a "Set picture as" chooser. Without the permission, a rationale
 * dialog or a direct request with code 2 comes first, and only a grant goes on. When no chooser
 * can start, the wallpaper is set directly unless an app handling ACTION_SET_WALLPAPER exists, and
 * devices that forbid wallpapers get no menu item.
 */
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
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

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
    /**
     * The only permission these tests grant, deny or expect to be requested.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Asset folder of each gallery, in the order of Galleries.CLASSES; photo_2.jpg in folder g is
     * the photo shown at index 1.
     */
    private static final String[] FOLDERS = {"Gallery180370/gallery_1/", "Gallery180376/gallery_2/",
            "Gallery180377/gallery_3/", "Gallery225473/gallery_4/"};

    /**
     * Robolectric application whose shadows hold the granted permissions, sent broadcasts, content
     * resolver inserts and wallpaper state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Where the viewer writes its copy: a fixed subfolder of the public Pictures directory shared
     * by all galleries, so only the file name tells the copies apart.
     */
    private static File savedCopy(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Fondos de Paisajes HD/" + name);
    }

    /**
     * Reads a whole asset into memory for a byte-for-byte comparison; try-with-resources closes
     * the stream even when the read fails.
     */
    private static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    /** Each gallery has its own copy of this code, so each is tried; their copies share one folder. */
    @Test
    public void grantedPermissionSavesACopyAndOffersTheSetAsChooser() throws Exception {
        // Granted once for the whole loop, so every menu click takes the save path with no dialog
        // or request.
        shadowOf(app).grantPermissions(STORAGE);
        for (int g = 0; g < 4; g++) {
            MivorioActivity viewer = Galleries.open(Galleries.CLASSES[g], 1).get();
            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);

            // File names differ per gallery: g = 0 writes wallpaper.jpg and g = 2 writes
            // wallpaper2.jpg, so galleries do not overwrite each other's copy.
            File copy = savedCopy(g == 0 ? "wallpaper.jpg" : "wallpaper" + g + ".jpg");
            // The copy must equal the second photo's asset exactly, since the viewer was opened at
            // index 1.
            assertArrayEquals(asset(FOLDERS[g] + "photo_2.jpg"), Files.readAllBytes(copy.toPath()));
            // Broadcasts from earlier galleries stay in the list, so it is searched for a
            // SCAN_FILE whose data path is this copy instead of taking the last one.
            boolean scanned = false;
            for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
                scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcast.getAction())
                        && copy.getPath().equals(broadcast.getData().getPath());
            }
            assertTrue(scanned);
            // Each iteration inserts one row, so statement g is the one made for this gallery.
            ShadowContentResolver.InsertStatement insert = shadowOf(app.getContentResolver()).getInsertStatements().get(g);
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            // The MediaStore row points at the copy through its _data column.
            assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString("_data"));

            // The click must have started a chooser that wraps an ATTACH_DATA intent for the new
            // MediaStore row.
            Intent chooser = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Set picture as", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("image/*", attach.getType());
            // The expected id counts the inserts made in this test so far, including this one: for
            // g = 2 the third insert gives id 3.
            assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, g + 1), attach.getData());
            // Only the newest Analytics entry is checked. logEvent joins category, action and
            // label with " | ", so for g = 2 the label is Gallery180377/gallery_3/photo_2.jpg.
            String event = ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg;
            assertEquals("Photo | Set picture as | " + FOLDERS[g] + "photo_2.jpg", event);
        }
    }

    @Test
    public void withoutPermissionOnlyOkOfTheRationaleRequestsIt() {
        // With the rationale flag set and no grant, the click must show the explanation dialog
        // instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (Class<?> gallery : Galleries.CLASSES) {
            MivorioActivity viewer = Galleries.open(gallery, -1).get();
            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The negative button must close the dialog without any permission request.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertNull(gallery.getName(), shadowOf(viewer).getLastRequestedPermission());

            // A second click shows the dialog again, and its positive button must request storage
            // access with request code 2.
            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
            assertArrayEquals(new String[]{STORAGE}, shadowOf(viewer).getLastRequestedPermission().requestedPermissions);
        }
    }

    /**
     * With neither a grant nor the rationale flag, the click requests the permission at once; the
     * result callback is then driven by hand.
     */
    @Test
    public void requestWithoutRationaleThenDenialDoesNothingAndGrantGoesOn() {
        for (Class<?> gallery : Galleries.CLASSES) {
            MivorioActivity viewer = Galleries.open(gallery, -1).get();
            shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
            // Drops anything started so far, so the denial check below sees only what the callback
            // starts.
            shadowOf(viewer).clearNextStartedActivities();

            // A denial must start nothing, while a grant must continue to the chooser as a granted
            // menu click would.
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
        // No app handles ACTION_SET_WALLPAPER here, so the viewer must have given the system
        // wallpaper a bitmap itself.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // The change broadcast arrives twice, yet only one success toast may appear.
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
        // Registers an activity that answers ACTION_SET_WALLPAPER, so the fallback has an app to
        // offer instead of setting the wallpaper itself.
        ComponentName picker = new ComponentName("org.example.wallpapers", "org.example.wallpapers.Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, new IntentFilter(Intent.ACTION_SET_WALLPAPER));
        MivorioActivity viewer = Galleries.open(Gallery180377_Content.class, -1).get();

        // The fallback starts its own chooser, which fails here too: the wallpaper is not set directly.
        assertThrows(ActivityNotFoundException.class, () -> shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        // Because a picker app exists, WallpaperManager must not have been given a bitmap.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void restrictedDeviceOffersNoWallpaperItem() {
        MivorioActivity viewer = Galleries.open(Gallery225473_Content.class, -1).get();
        Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        // By default the wallpaper item is in the toolbar menu.
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));

        // Once the service reports wallpapers as not allowed, a newly opened viewer must drop only
        // that item while captions and share stay.
        shadowOf(WallpaperManager.getInstance(app)).setIsSetWallpaperAllowed(false);
        viewer = Galleries.open(Gallery225473_Content.class, -1).get();
        menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.share));
    }
}
