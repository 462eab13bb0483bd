/*
 * Shows a swipeable gallery of bundled photo assets, one page per entry of the photo-files string
 * array, and lets the user toggle captions, share the current photo or set it as wallpaper. The
 * pager adapter builds each page's fragment from parallel file, title and caption arrays and keeps
 * weak references to live fragments, so caption toggles and page-change callbacks can reach them.
 * A wallpaper request first passes a storage-permission check under request code 2, then either
 * streams the asset into WallpaperManager or saves a copy to public storage, registers it with
 * MediaStore and offers an attach-data chooser. A wallpaper-changed receiver, registered in
 * onCreate and unregistered in onDestroy, shows a success toast only while wallpaperPending is
 * set. Caption visibility survives recreation through the "CaptionState" bundle key.
 */
package com.mivorio.dev554305.app563165;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

import android.support.v4.content.PermissionChecker;
import unnamed.AdPlacement;
import unnamed.AdBannerLoader;
import unnamed.Analytics;
import unnamed.ViewerSettings;
import unnamed.DeviceFeatures;
import unnamed.CompatUtil;

public class Gallery180376_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one instance serves every instance of this activity; isParentReachable is its
     * only user here.
     */
    private static MivorioActivity.ParentReachability parentReachability = new MivorioActivity.ParentReachability();
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    PhotoViewPager viewPager;
    /**
     * Set to 2 by ensureStoragePermission and used by the rationale dialog's request;
     * onRequestPermissionsResult acts only on code 2.
     */
    private int permissionRequestCode;
    /**
     * When true, onCreate reads the "index_position" extra to choose the starting page.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once when the activity is constructed; it gates the context menu item, the options
     * menu item, setWallpaper and setAsPicture.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();
    private boolean shareEnabled = true;
    private boolean captionsEnabledByDefault = true;
    /**
     * Final, so the instance unregistered in onDestroy is the same one registered in onCreate.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct setStream call and cleared on IOException or by the receiver once
     * it has shown its toast, so a wallpaper change made elsewhere produces no toast unless a set
     * is pending.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in order, so this starts as true; onCreate and onRestoreInstanceState
     * overwrite it from the saved bundle.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    private ViewerSettings viewerSettings = null;

    /**
     * Finds the image row whose DATA column equals the file's absolute path and builds a content
     * URI from its _ID, so id 42 gives EXTERNAL_CONTENT_URI/42. If no row matches but the file
     * exists, it inserts a row holding only the path and returns the insert URI. With neither, it
     * returns null. Try-with-resources closes the cursor on every path.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String path = file.getAbsolutePath();
        ContentResolver contentResolver = context.getContentResolver();

        try (Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                , new String[]{MediaStore.Images.ImageColumns._ID}
                , MediaStore.Images.ImageColumns.DATA + "=? "
                , new String[]{path}, null)) {
            // ContentResolver.query may return null, so the null check comes before moveToFirst.
            if (c != null && c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DATA, path);
                return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFilePath(String basePath, String baseName, String extension) {
        String fileName = baseName + extension;
        File file = new File(basePath, fileName);
        int cnt = 0;

        while (file.exists()) {
            cnt++;
            fileName = baseName + cnt + extension;
            file = new File(basePath, fileName);
        }

        return "file://" + basePath + File.separator + fileName;
    }

    /**
     * With write permission already granted, sets the wallpaper for the current page at once.
     * Otherwise it requests the permission under code 2, first showing a rationale dialog when the
     * platform asks for one. The granted case continues in onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        int writeable = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeable != PermissionChecker.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // showMessageDialog attaches this same listener to both buttons, so only the
                // positive button issues the request. The other button just dismisses the dialog.
                showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery180376_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }

                    }
                });
            } else {
                // The literal 2 matches permissionRequestCode and the code that
                // onRequestPermissionsResult checks.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }

    }

    /**
     * When forWallpaper is true, the asset's base name is replaced by "wallpaper" and its
     * extension is kept, so "lake.png" becomes "wallpaper.png". Otherwise the asset's own name is
     * kept. The URI is returned even when the copy throws, but a partly written copy is then deleted,
     * so getMediaStoreUri finds no file for it.
     */
    private Uri saveImage(int index, boolean forWallpaper) {
        String photoAssetPath = getPhotoAssetPath(index);
        File localFile = null;
        // An empty path means the index is out of range or its array entry is empty, and the
        // method returns null.
        if (!photoAssetPath.isEmpty()) {

            Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                String baseName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "lake.png" gives ".png".
                String extension = baseName.substring(baseName.lastIndexOf("."));
                if (forWallpaper) {
                    if (baseName != null && !"".equals(baseName)) {
                        extension = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    } else {
                        baseName = "wallpaper";
                        extension = ".jpg"; // Add .jpg as default extension
                    }
                } else if (baseName == null || "".equals(baseName)) {
                    baseName = "image";
                    extension = ".jpg";
                }

                String filePath;
                // FROYO is API 8. Below it, the Pictures path is built by hand under the external
                // storage root, and both branches end in the same named subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Fondos de Paisajes HD";
                } else {
                    filePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fondos de Paisajes HD";
                }

                File dir = new File(filePath);
                // The mkdirs result is not checked. If the directory is missing, FileOutputStream
                // throws inside copyAsset, and the catch below deletes the file.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String uriPath = dir.getAbsolutePath();
                if (uriPath != null) {
                    uriPath = uniqueFilePath(uriPath, baseName, extension);

                }

                Uri uri = null;
                if (uriPath != null) {
                    uri = Uri.parse(uriPath);
                    if (uri != null) {
                        localFile = new File(uri.getPath());
                    }
                }

                if (localFile != null) {
                    try {
                        // openFd throws an IOException for assets stored compressed in the
                        // package, and that exception lands in the catch below.
                        copyAsset(getResources().getAssets().openFd(photoAssetPath), localFile);
                        // The media-scan broadcast goes out only after a complete copy, so other
                        // apps can see the new file.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        localFile.delete();
                    }
                }

                return uri;
            }
        }
        return null;
    }

    /**
     * Positions outside the adapter's range are ignored, so onPageScrolled can safely pass
     * position + 1 on the last page. instantiateItem returns the existing fragment or creates one,
     * and it also refreshes that position's fragmentRefs entry.
     */
    private void updateFragment(int position, boolean captionVisible, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionVisible, animate);
                return;
            }
        }

    }

    /**
     * Copies 8 KB chunks until read returns -1. The finally block closes both streams, and an
     * error from the copy or from a close is printed and rethrown to the caller. The buffered
     * output is flushed on close, so a failed final write also surfaces here.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File destination) throws IOException {
        InputStream input = null;
        OutputStream output = null;

        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destination));

            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }

                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    /**
     * Both buttons get the same listener, so every listener passed in must check which to tell OK
     * from Cancel.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into the app's private files directory under a name of the current millis
     * plus the asset's extension, so "lake.jpg" becomes "<millis>.jpg". It then exposes the copy
     * as a content URI with authority packageName + ".provider" and grants read access. It returns
     * null when sharing is off, the index has no asset or any step throws.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoAssetPath = getPhotoAssetPath(index);
            if (!photoAssetPath.isEmpty()) {
                String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), fileName);

                try (InputStream input = getAssets().open(photoAssetPath); FileOutputStream output = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];

                    // The loop ends when read returns -1 at the end of the stream.
                    for (int read = input.read(buffer, 0, 1024); read > 0; read = input.read(buffer, 0, 1024)) {
                        output.write(buffer, 0, read);
                    }

                    // The authority string must match the provider declared for this package, or
                    // getUriForFile throws and the catch returns null.
                    Uri contentUri = FileProviderWrapper.getUriForFile(this.getApplicationContext(), this.getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                } catch (Exception e) {
                    intent = null;
                }

                return intent;
            }
        }

        return null;
    }

    /**
     * Wraps the share intent in a chooser titled share_using. A null share intent gives null here,
     * and callers then skip startActivity.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent intent = this.createShareIntent(index);
            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * Returns the path relative to the assets root, so entry "lake.jpg" gives
     * "Gallery180376/gallery_2/lake.jpg". An index outside the array or an empty entry gives "".
     * The array is re-read from resources on each call.
     */
    private String getPhotoAssetPath(int index) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery180376_photo_files);
        if (index >= 0 && index < photoFiles.length && !photoFiles[index].isEmpty()) {
            return "Gallery180376/gallery_2/" + photoFiles[index];
        }

        return "";
    }

    /**
     * On SDK below 9, without attach-data support, the asset stream goes straight to
     * WallpaperManager. Everywhere else the image is saved to public storage and offered through a
     * "set as" chooser.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            // GINGERBREAD is API 9, so the direct path needs both an older platform and no
            // attach-data support.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !CompatUtil.supportsAttachData()) {
                String photoAssetPath = getPhotoAssetPath(index);
                if (!photoAssetPath.isEmpty()) {
                    try (InputStream input = getResources().getAssets().open(photoAssetPath)) {
                        // The flag is set before setStream so the wallpaper-changed broadcast that
                        // follows finds it and shows the success toast.
                        wallpaperPending = true;
                        WallpaperManager.getInstance(this).setStream(input);
                        Analytics.logEvent("Photo", "Set as wallpaper", photoAssetPath);
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // Returning here keeps the direct path from also running setAsPicture.
                return;
            }

            setAsPicture(index);
        }

    }

    /**
     * wallpaperEnabled is true inside this branch, so saveImage takes its wallpaper-naming path.
     * The saved file is registered with MediaStore and offered through an ACTION_ATTACH_DATA
     * chooser. If MediaStore yields no URI, the method returns without any message. If no activity
     * can handle the chooser, it falls back to CompatUtil's fallback or to a direct setStream.
     */
    private void setAsPicture(int index) {
        if (wallpaperEnabled) {
            String photoAssetPath = getPhotoAssetPath(index);
            if (!photoAssetPath.isEmpty()) {
                Uri imageSaved = this.saveImage(index, wallpaperEnabled);
                Uri mediaStoreUri = getMediaStoreUri(this, new File(imageSaved.getPath()));
                if (mediaStoreUri == null) {
                    return;
                }

                Intent intentAttachData = new Intent(Intent.ACTION_ATTACH_DATA);
                intentAttachData.setDataAndType(mediaStoreUri, "image/*");
                intentAttachData.putExtra("mimeType", "image/*");
                // Grants the chosen app read and write access to the content URI.
                intentAttachData.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Intent intentCreateChooser = Intent.createChooser(intentAttachData, this.getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                intentCreateChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Analytics.logEvent("Photo", "Set picture as", photoAssetPath);

                try {
                    this.startActivity(intentCreateChooser);
                } catch (ActivityNotFoundException notFound) {
                    // When CompatUtil offers a fallback, that fallback is used in place of the
                    // direct stream.
                    if (CompatUtil.hasWallpaperFallback()) {
                        CompatUtil.showWallpaperFallback(this);
                    } else {
                        try {
                            if (!photoAssetPath.isEmpty()) {
                                try (InputStream input = this.getResources().getAssets().open(photoAssetPath)) {
                                    wallpaperPending = true;
                                    WallpaperManager.getInstance(this).setStream(input);
                                    Analytics.logEvent("Photo", "Set as wallpaper", photoAssetPath);
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException ignored) {
                        }
                    }
                }
            }
        }

    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // While the user is dragging, two pages can be partly visible, so both are updated without
        // animation to show the current caption state.
        this.updateFragment(position, this.captionsVisible, false);
        this.updateFragment(position + 1, this.captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's activeView before refreshing the caption of the newly selected page.
        this.viewPager.activeView = null;
        this.updateFragment(position, this.captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery180376_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned style for its pinned counterpart and returns every other style
     * unchanged.
     */
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }

        return resId;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return true;
    }

    protected boolean isParentReachable() {
        return parentReachability.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
     * is consumed with no action, and any other group goes to the superclass. Every item uses id
     * 0, so only the group tells them apart.
     */
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.viewPager.getCurrentItem();
        if (currentItem != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.ensureStoragePermission();
                    }

                    return true;
                case 2:
                    return true;
                case 3:
                    if (this.shareEnabled) {
                        Intent chooser = this.createShareChooser(currentItem);
                        if (chooser != null) {
                            this.startActivity(chooser);
                        }
                    }

                    return true;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
    }

    /**
     * Order matters here: captionsVisible and viewerSettings must be set before the adapter
     * exists, because getItem passes both to each new fragment. The receiver registered here is
     * removed in onDestroy. A missing or -1 "index_position" extra leaves the pager on page 0.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery180376_activity_title);
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        this.viewerSettings = ViewerSettings.create(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
        this.viewPager = this.findViewById(R.id.pager);
        // Converts 16dp to pixels for the current density, so density 2.0 gives 32 pixels.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.viewPager.setPageMargin(pageMargin);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        if (this.useIntentIndex) {
            int startIndex = -1;
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                startIndex = extras.getInt("index_position", -1);
            }

            if (startIndex != -1) {
                this.viewPager.setCurrentItem(startIndex, false);
            }
        }

        AdBannerLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdPlacement.Slot.CONTENT);
    }

    /**
     * The group ids 1 and 3 added here are the ones onContextItemSelected dispatches on.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * The share item is added in code with id R.id.share, which onOptionsItemSelected handles, and
     * it always shows as a toolbar action. Items for disabled features are removed from the
     * inflated menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (this.shareEnabled) {
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, this.findViewById(R.id.contentAdLayout), AdPlacement.Slot.CONTENT);
    }

    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * The captions item flips captionsVisible, animates the current page and updates other live
     * pages without animation. Both the wallpaper and share items are consumed even when no
     * chooser can be built. The wallpaper item goes through ensureStoragePermission, and
     * setWallpaper still checks wallpaperEnabled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.captions) {
            switch (itemId) {
                case R.id.set_as_wallpaper:
                    this.ensureStoragePermission();
                    return true;
                case R.id.share:
                    Intent chooser = this.createShareChooser(this.viewPager.getCurrentItem());
                    if (chooser != null) {
                        this.startActivity(chooser);
                    }
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        this.captionsVisible = !this.captionsVisible;
        int currentItem = this.viewPager.getCurrentItem();
        this.updateFragment(currentItem, this.captionsVisible, true);

        // Update the other live pages without animation
        for (int position = 0; position < this.pagerAdapter.getCount(); position++) {
            Fragment fragment = null;
            // fragmentRefs only holds positions that have been instantiated, and a cleared
            // reference yields null, which the check below skips.
            WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(position);
            if (reference != null) {
                fragment = reference.get();
            }

            PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
            if (position != currentItem && photoFragment != null) {
                photoFragment.setCaptionsVisible(this.captionsVisible, false);
            }
        }

        return true;
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Only request code 2 is handled, and a denial does nothing. grantResults is empty when the
     * request is interrupted, so its length is checked first.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setWallpaper(this.viewPager.getCurrentItem());
                return;
            }
        }

    }

    /**
     * Applies the same "CaptionState" read as onCreate, defaulting to true when the key is absent.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * The key written here is read back in onCreate and onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }

    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Reads and clears the outer activity's wallpaperPending, so one pending direct set produces
     * at most one success toast.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (Gallery180376_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery180376_Content.this.wallpaperPending = false;
            }

        }

    }

    /**
     * Builds fragments on demand through FragmentStatePagerAdapter. fragmentRefs maps each
     * position to a weak reference, so the map never keeps a destroyed fragment alive. Entries are
     * cleared in destroyItem and replaced in instantiateItem.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        /**
         * Re-reads the files array on each call, so the page count always matches the array
         * getItem indexes.
         */
        public final int getCount() {
            return Gallery180376_Content.this.getResources().getStringArray(R.array.Gallery180376_photo_files).length;
        }

        /**
         * Indexes the files, titles and captions arrays by the same position, so titles and
         * captions need at least as many entries as files. Each new fragment starts with the
         * current caption state and viewer settings.
         */
        public final Fragment getItem(int position) {
            Resources resources = Gallery180376_Content.this.getResources();
            if (resources != null) {
                String[] files = resources.getStringArray(R.array.Gallery180376_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery180376_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery180376_photo_captions);
                if (files != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance("Gallery180376/gallery_2/" + files[position], titles[position], captions[position], Gallery180376_Content.this.captionsVisible, Gallery180376_Content.this.viewerSettings);
                }
            }

            return null;
        }

        /**
         * Returns the existing or a newly created fragment and records a fresh weak reference for
         * its position after clearing the old one. The cast assumes getItem created every page.
         */
        public final Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) item;
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }
}
