/*
 * Shows the photos bundled as assets, as listed in a string-array resource, in a swipeable pager
 * with captions that can be toggled, and lets the user share the current photo or set it as
 * wallpaper. The pager adapter builds one viewer fragment per array entry and keeps weak
 * references to live fragments, so a caption toggle reaches pages that are already built. Both
 * wallpaper menu paths first check the storage permission under request code 2. The flow then
 * either streams the asset straight into WallpaperManager, or copies it into the public pictures
 * folder, registers it with MediaStore and offers an attach-data chooser. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while the
 * wallpaperPending flag is set. Sharing copies the asset into private app files and sends it
 * through a file-provider URI.
 */
package com.mivorio.dev554305.app563165;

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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

import unnamed.AdBannerLoader;
import unnamed.AdPlacement;
import unnamed.Analytics;
import unnamed.CompatUtil;
import unnamed.DeviceFeatures;
import android.support.v4.content.PermissionChecker;
import unnamed.ViewerSettings;

public class Gallery180377_Content
extends MivorioActivity
implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one object; isParentReachable queries it
     * with the key "material".
     */
    private static MivorioActivity.ParentReachability parentReachability = new MivorioActivity.ParentReachability();
    PhotoPagerAdapter adapter;
    int currentPosition = -1;
    /**
     * When true, onCreate jumps the pager to the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once per instance. When false, the wallpaper entries are left out of both menus
     * and setAsWallpaper and setPictureAs return at once.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();
    /**
     * Gates the share entries in both menus and the building of share intents.
     */
    private boolean shareEnabled = true;
    /**
     * Caption state used on a fresh start; when false, the captions toggle is removed from the
     * options menu.
     */
    private boolean captionsDefault = true;
    /**
     * checkStoragePermission sets this to 2, and onRequestPermissionsResult compares against the
     * literal 2, so the two values must stay equal.
     */
    private int storageRequestCode;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct setStream call and cleared on failure or by
     * WallpaperSetReceiver, so only wallpaper changes started here produce a toast.
     */
    private boolean wallpaperPending = false;
    PhotoViewPager viewPager;
    /**
     * Field initializers run in declaration order, so captionsDefault already holds its value
     * here; onCreate and onRestoreInstanceState then overwrite it from the "CaptionState" key.
     */
    private boolean captionsVisible = this.captionsDefault;
    /**
     * Created in onCreate and handed to each fragment in getItem, so pages must not be built
     * before onCreate runs.
     */
    private ViewerSettings viewerSettings = null;

    /**
     * Copies the photo asset into the public pictures folder and returns its file URI.
     */
    private Uri savePhotoToPictures(int position, boolean asWallpaper) {
        String assetPath = this.getPhotoPath(position);
        File file = null;
        if (!assetPath.isEmpty()) {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String baseName = uri.getLastPathSegment();
                String extension = baseName.substring(baseName.lastIndexOf("."));
                // For a wallpaper the file is always named "wallpaper" and keeps the asset's
                // extension, so "gallery_3/sunset.jpg" is saved as wallpaper.jpg, or as
                // wallpaper1.jpg if that name is taken.
                if (asWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }
                File directory;
                // Environment.getExternalStoragePublicDirectory exists from API 8 (FROYO); older
                // builds compose the Pictures path by hand. Both branches end in the same fixed
                // subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Fondos de Paisajes HD");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Fondos de Paisajes HD");
                }
                // mkdirs also creates any missing parent folders.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String path = directory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri(path, baseName, extension);
                }
                Uri fileUri;
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }
                if (file != null) {
                    try {
                        // AssetManager.openFd only opens assets stored uncompressed in the
                        // package. On an IOException a partly written copy is deleted, and fileUri
                        // is still returned.
                        copyAssetToFile(this.getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new file so gallery apps can see it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    }
                    catch (IOException iOException) {
                        iOException.printStackTrace();
                        file.delete();
                    }
                }
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Looks up the MediaStore image row whose _data column equals the file's absolute path and
     * returns its content URI, for example id 42 gives the external images URI with "/42"
     * appended. If there is no row and the file exists, it inserts a row holding only _data and
     * returns the new URI; otherwise it returns null. The cursor is closed by try-with-resources.
     */
    private static Uri findOrInsertMediaUri(Context context, File file) {
        String absolutePath = file.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{absolutePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", absolutePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            return null;
        }
    }

    /**
     * Returns a file URI in the directory whose name does not yet exist, adding a counter if needed.
     */
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        // Tries base plus extension first, then base1, base2 and so on. If wallpaper.jpg and
        // wallpaper1.jpg both exist, the loop stops at wallpaper2.jpg.
        for (; file.exists(); file = new File(directory, fileName)) {
            counter++;
            fileName = baseName + counter + extension;
        }
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * When WRITE_EXTERNAL_STORAGE is already granted, goes straight to setAsWallpaper for the
     * current page. Otherwise it requests the permission, behind a rationale dialog when Android
     * says one should be shown, and the flow continues in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        this.storageRequestCode = 2;
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                this.showPermissionRationale(this.getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener(){

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        // Both dialog buttons share this listener, so Cancel (BUTTON_NEGATIVE)
                        // falls through here and requests nothing.
                        if (which != DialogInterface.BUTTON_POSITIVE) return;
                        ActivityCompat.requestPermissions(Gallery180377_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery180377_Content.this.storageRequestCode);
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        }
        this.setAsWallpaper(this.viewPager.getCurrentItem());
    }

    /**
     * instantiateItem returns the existing fragment or creates one through getItem, and records a
     * weak reference to it. Positions outside the page range are ignored, for example position + 1
     * on the last page during a scroll.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean animate) {
        if (position < 0 || position >= this.adapter.getCount()) return;
        PhotoViewerFragment fragment = (PhotoViewerFragment) this.adapter.instantiateItem(this.viewPager, position);
        if (fragment == null) return;
        fragment.setCaptionsVisible(visible, animate);
    }

    /**
     * Copies the asset in 8 KB chunks through buffered streams. Closing the output flushes its
     * buffer, so the file is complete only after the finally block runs. Read and close errors are
     * rethrown, which lets savePhotoToPictures delete the partial file.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            throw iOException;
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
            catch (IOException iOException) {
                iOException.printStackTrace();
                throw iOException;
            }
        }
    }

    /**
     * The same listener is attached to OK and Cancel; callers tell them apart by the button id
     * passed to onClick.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
    }

    /**
     * Copies the photo into the app's files directory and builds a send intent for it.
     */
    private Intent createShareIntent(int position) {
        if (!this.shareEnabled) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        String assetPath = this.getPhotoPath(position);
        if (assetPath.isEmpty()) return null;
        // The extension starts at the last dot, so "gallery_3/sunset.jpg" gives ".jpg". The name
        // is the current time in milliseconds plus that extension, so each share writes a new
        // file.
        String extension = assetPath.substring(assetPath.lastIndexOf("."));
        String fileName = System.currentTimeMillis() + extension;
        File file = new File(this.getFilesDir(), fileName);
        // AssetManager.open also reads compressed assets, unlike openFd used in
        // savePhotoToPictures.
        try (InputStream inputStream = this.getAssets().open(assetPath); FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = inputStream.read(buffer, 0, 1024)) > 0) {
                fileOutputStream.write(buffer, 0, read);
            }
            // The authority is the package name plus ".provider" and must match a provider
            // declared for this app.
            Uri uri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
            // Lets the receiving app read the content URI without holding a storage permission of
            // its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            return intent;
        }
        catch (Exception exception) {
            return null;
        }
    }

    /**
     * Wraps the send intent in a system chooser titled with share_using; returns null when sharing
     * is off or the intent could not be built.
     */
    private Intent createShareChooser(int position) {
        Intent intent;
        if (this.shareEnabled && (intent = this.createShareIntent(position)) != null) {
            return Intent.createChooser(intent, this.getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Maps a page position to its asset path under "Gallery180377/gallery_3/". Negative,
     * out-of-range or blank entries give an empty string, and every caller checks for it with
     * isEmpty.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery180377_photo_files);
        if (position < 0) return "";
        if (position >= photoFiles.length) return "";
        if (photoFiles[position].isEmpty()) return "";
        return "Gallery180377/gallery_3/" + photoFiles[position];
    }

    private void setAsWallpaper(int position) {
        if (!this.wallpaperEnabled) return;
        // Below API 9 (GINGERBREAD), and only when CompatUtil reports no attach-data support, the
        // asset is streamed straight into WallpaperManager. In all other cases the work goes to
        // setPictureAs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !CompatUtil.supportsAttachData()) {
            String assetPath = this.getPhotoPath(position);
            if (assetPath.isEmpty()) return;
            try (InputStream inputStream = this.getResources().getAssets().open(assetPath)) {
                // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that follows
                // triggers the success toast.
                this.wallpaperPending = true;
                WallpaperManager.getInstance(this).setStream(inputStream);
                Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                return;
            }
            catch (IOException iOException) {
                this.wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
        }
        this.setPictureAs(position);
    }

    /**
     * Saves a copy of the photo, resolves its MediaStore content URI and opens an
     * ACTION_ATTACH_DATA chooser, so the user picks which app applies the picture.
     */
    private void setPictureAs(int position) {
        if (!this.wallpaperEnabled) return;
        String assetPath = this.getPhotoPath(position);
        if (assetPath.isEmpty()) return;
        // wallpaperEnabled is always true past the guard above, so this copy is always named
        // "wallpaper" plus a counter.
        Uri savedUri = this.savePhotoToPictures(position, this.wallpaperEnabled);
        Uri mediaUri = findOrInsertMediaUri(this, new File(savedUri.getPath()));
        // Null when the saved file does not exist, in which case no chooser is shown.
        if (mediaUri == null) return;
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(mediaUri, "image/*");
        intent.putExtra("mimeType", "image/*");
        // Grants the chosen app read and write access to the MediaStore URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Analytics.logEvent("Photo", "Set picture as", assetPath);
        try {
            this.startActivity(chooser);
            return;
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            // When no activity handles the chooser, CompatUtil's fallback is tried first; the
            // direct stream below is used only when no fallback exists.
            if (CompatUtil.hasWallpaperFallback()) {
                CompatUtil.showWallpaperFallback(this);
                return;
            }
            // No activity handles the chooser: set the wallpaper directly instead.
            try {
                if (assetPath.isEmpty()) return;
                try (InputStream inputStream = this.getResources().getAssets().open(assetPath)) {
                    this.wallpaperPending = true;
                    WallpaperManager.getInstance(this).setStream(inputStream);
                    Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                    return;
                }
                catch (IOException iOException) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            catch (NullPointerException nullPointerException) {
                return;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While dragging, both the page on the left and the one coming into view get the current
        // caption state without animation.
        this.updateFragmentCaptions(position, this.captionsVisible, false);
        this.updateFragmentCaptions(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's activeView before syncing captions on the newly selected page.
        this.viewPager.activeView = null;
        this.updateFragmentCaptions(position, this.captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery180377_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart; any other style id passes
        // through unchanged.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names are read from the activity_000_classes string-array resource.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Context-menu actions always act on the page the pager shows now.
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem == -1) return super.onContextItemSelected(menuItem);
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed with no action.
        switch (menuItem.getGroupId()) {
            case 1: {
                if (this.wallpaperEnabled) {
                    this.checkStoragePermission();
                }
                return true;
            }
            case 2: {
                return true;
            }
            case 3: {
                if (this.shareEnabled) {
                    Intent intent = this.createShareChooser(currentItem);
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                }
                return true;
            }
            default: {
                return super.onContextItemSelected(menuItem);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setToolbarTitle(R.string.Gallery180377_activity_title);
        // After recreation the saved state wins, defaulting to true when the key is missing; a
        // fresh start uses captionsDefault. This must happen before the adapter exists, because
        // getItem reads captionsVisible.
        this.captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", true) : this.captionsDefault;
        this.viewerSettings = ViewerSettings.create(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Unregistered in onDestroy; the receiver stays active while the activity is in the
        // background.
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.adapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = this.findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages, for example 32 px at a display
        // density of 2.0.
        this.viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, this.getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            Bundle extras = this.getIntent().getExtras();
            // -1 means the extra is absent, and the pager stays on page 0.
            int position = extras == null ? -1 : extras.getInt("index_position", -1);
            if (position != -1) {
                this.viewPager.setCurrentItem(position, false);
            }
        }
        AdBannerLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdPlacement.Slot.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        // Group ids here must match the cases in onContextItemSelected.
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (!this.shareEnabled) return;
        contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share item is added in code rather than from the menu XML, and it is always shown as
        // a toolbar action.
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            MenuItem menuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the same content banner as onCreate.
        AdBannerLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdPlacement.Slot.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Any id other than the captions toggle is dispatched in the switch; the toggle is handled
        // after it.
        if (itemId != R.id.captions) {
            switch (itemId) {
                case R.id.set_as_wallpaper: {
                    this.checkStoragePermission();
                    return true;
                }
                case R.id.share: {
                    Intent intent = this.createShareChooser(this.viewPager.getCurrentItem());
                    if (intent != null) {
                        this.startActivity(intent);
                    }
                    return true;
                }
                default: {
                    return super.onOptionsItemSelected(menuItem);
                }
            }
        }
        // The current page animates its change. Every other fragment still held by a live weak
        // reference updates without animation, and pages built later pick up captionsVisible in
        // getItem.
        this.captionsVisible = !this.captionsVisible;
        int currentItem = this.viewPager.getCurrentItem();
        this.updateFragmentCaptions(currentItem, this.captionsVisible, true);
        for (int position = 0; position < this.adapter.getCount(); position++) {
            Fragment fragment = null;
            WeakReference<Fragment> reference = this.adapter.fragmentRefs.get(position);
            if (reference != null) {
                fragment = reference.get();
            }
            PhotoViewerFragment photoViewerFragment = (PhotoViewerFragment) fragment;
            if (position != currentItem && photoViewerFragment != null) {
                photoViewerFragment.setCaptionsVisible(this.captionsVisible, false);
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 2 is handled here. On a grant the wallpaper flow resumes for whichever
        // page is current when the result arrives; a denial does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null) {
            // Uses the same key and default as onCreate.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle == null) return;
        // Read back in onCreate and onRestoreInstanceState.
        bundle.putBoolean("CaptionState", this.captionsVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for any wallpaper change. The toast is shown only while
     * wallpaperPending is set, and clearing the flag keeps later changes silent.
     */
    final class WallpaperSetReceiver
    extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!Gallery180377_Content.this.wallpaperPending) return;
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            Gallery180377_Content.this.wallpaperPending = false;
        }
    }

    /**
     * FragmentStatePagerAdapter destroys and rebuilds fragments as pages move off screen;
     * fragmentRefs lets the activity reach the ones that are currently alive.
     */
    public final class PhotoPagerAdapter
    extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. The references are weak, so this map does not keep destroyed
         * fragments in memory.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
            super.destroyItem(viewGroup, position, object);
            // Only the reference is cleared; the map entry stays until instantiateItem replaces
            // it.
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference == null) return;
            reference.clear();
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array. getItem indexes the titles and
            // captions arrays with the same position, so both must be at least as long.
            return Gallery180377_Content.this.getResources().getStringArray(R.array.Gallery180377_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery180377_Content.this.getResources();
            if (resources == null) {
                return null;
            }
            String[] files = resources.getStringArray(R.array.Gallery180377_photo_files);
            String[] titles = resources.getStringArray(R.array.Gallery180377_photo_titles);
            String[] captions = resources.getStringArray(R.array.Gallery180377_photo_captions);
            if (files == null) return null;
            if (titles == null) return null;
            if (captions == null) return null;
            return PhotoViewerFragment.newInstance("Gallery180377/gallery_3/" + files[position], titles[position],
                    captions[position], Gallery180377_Content.this.captionsVisible, Gallery180377_Content.this.viewerSettings);
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            // The superclass returns the fragment restored for this position or builds one through
            // getItem; in either case the stored weak reference is replaced with the returned
            // object.
            Object object = super.instantiateItem(viewGroup, position);
            if (object == null) {
                return object;
            }
            PhotoViewerFragment fragment = (PhotoViewerFragment) object;
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
            this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            return object;
        }
    }

}
