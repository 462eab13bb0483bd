/*
 * Shows a swipeable full-screen viewer over photos bundled as app assets, one page per entry of a
 * string-array resource, with each page a fragment built by the inner pager adapter. A single
 * caption-visibility flag is shared by all pages: the page scroll and select callbacks and the
 * captions menu item push it into fragments, and it survives recreation through the saved-instance
 * bundle. Context and options menu items lead either to sharing, where the asset is copied into
 * internal storage and exposed through a file provider, or to set-as-wallpaper, which first checks
 * external-storage write permission. Wallpaper is then set by streaming the asset to
 * WallpaperManager, or by saving a copy to Pictures and offering an attach-data chooser. A
 * receiver registered in onCreate and unregistered in onDestroy reports success after a direct
 * set.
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

import android.support.v4.content.ContextCompat;
import unnamed.AdPlacement;
import unnamed.AdBannerLoader;
import unnamed.Analytics;
import unnamed.ViewerSettings;
import unnamed.DeviceFeatures;
import unnamed.CompatUtil;

public class Gallery180370_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one reachability helper is shared by every instance of this activity;
     * isParentReachable delegates to it.
     */
    private static MivorioActivity.ParentReachability parentReachability = new MivorioActivity.ParentReachability();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    private int permissionRequestCode;
    int currentIndex = -1;

    /**
     * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once per instance; gates the wallpaper menu entries and both wallpaper paths.
     */
    private boolean wallpaperAllowed = !DeviceFeatures.isWallpaperRestricted();
    private boolean shareAllowed = true;
    /**
     * Also decides whether onCreateOptionsMenu keeps the captions toggle item.
     */
    private boolean captionsDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on failure, so
     * the receiver can tell whether the next wallpaper-changed broadcast should produce a success
     * toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int SET_WALLPAPER_PERMISSION_REQUEST = 2;
    /**
     * Only the starting value; onCreate overwrites it from saved state or from captionsDefault
     * before any fragment is built.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Null until onCreate creates it; getItem passes it into every fragment, so pages must not be
     * built before onCreate runs.
     */
    private ViewerSettings viewerSettings = null;

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, both the page at position and the page to its right are partly visible,
        // so both are synced with the shared flag without animation; updateFragmentCaptions
        // ignores position+1 when it is past the last page.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position+1, captionsVisible, false);
    }

    /**
     * Looks up the MediaStore image row whose _data column equals the file's absolute path and
     * returns the content URI with that row id appended. If there is no row but the file exists,
     * it inserts a row holding only the path and returns the insert result. Otherwise it returns
     * null. A null cursor takes the same branches as an empty one, and try-with-resources closes
     * the cursor on every path.
     */
    private static Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=? ", new String[]{filePath}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int fileId = cursor.getInt(cursor.getColumnIndex("_id"));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(fileId));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put("_data", filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * The permission result arrives asynchronously in onRequestPermissionsResult, which then calls
     * setAsWallpaper for whichever page is current at that moment. When permission is already
     * granted, the current page is set immediately.
     */
    private void onSetWallpaperRequested() {
        permissionRequestCode = SET_WALLPAPER_PERMISSION_REQUEST;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Both dialog buttons share this listener, so only the positive button leads to a
                // request; cancel does nothing.
                showMessageDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery180370_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SET_WALLPAPER_PERMISSION_REQUEST);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Positions outside 0..count-1, such as -1 or the page after the last one, are ignored. The
     * adapter's instantiateItem returns the fragment already held for that position when there is
     * one, and it also refreshes the weak reference in pageFragments.
     */
    private void updateFragmentCaptions(int idx, boolean captionsVisible, boolean animate) {
        if (idx >= 0 && idx < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, idx);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }

        }
    }

    private Uri savePhotoToPictures(int index, boolean forWallpaper) {
        Uri photoUri = null;
        String assetPath = getPhotoAssetPath(index);
        if (!assetPath.isEmpty() && (photoUri = Uri.parse(assetPath)) != null) {
            String filename = photoUri.getLastPathSegment();
            String extension = filename.substring(filename.lastIndexOf("."));
            if (forWallpaper) {
                if (filename != null && !"".equals(filename)) {
                    extension = filename.substring(filename.lastIndexOf("."));
                    filename = "wallpaper";
                } else {
                    extension = ".jpg";
                    filename = "wallpaper";
                }
            } else if (filename == null || "".equals(filename)) {
                extension = ".jpg";
                filename = "image";
            }

            File folder;
            // From FROYO on, the public Pictures directory comes from the platform; older releases
            // build the same path by hand under external storage.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fondos de Paisajes HD");
            } else {
                folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fondos de Paisajes HD");
            }

            // mkdirs also creates any missing parent directories.
            if (!folder.exists()) {
                folder.mkdirs();
            }

            String filePath = folder.getAbsolutePath();
            if (filePath != null) {
                filePath = uniqueFileUri(filePath, filename, extension);
            }

            File targetFile = null;
            photoUri = null;
            if (filePath != null) {
                photoUri = Uri.parse(filePath);
                if (photoUri != null) {
                    targetFile = new File(photoUri.getPath());
                }
            }

            if (targetFile != null) {
                try {
                    // After a successful copy, the scan broadcast asks the media scanner to index
                    // the new file so it shows up in galleries. On IOException the partly written
                    // file is deleted.
                    copyAssetToFile(getResources().getAssets().openFd(assetPath), targetFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                } catch (IOException e) {
                    e.printStackTrace();
                    targetFile.delete();
                }
            }

            return photoUri;
        } else return null;
    }

    /**
     * Copies every byte from the asset descriptor's stream to targetFile in 8 KiB chunks. The
     * finally block closes the input stream first and then the output stream. Any IOException from
     * copying or closing is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));

            int length;
            while((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {

            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }

    }

    // Appends a counter to the name until no file of that name exists in the folder.
    private static String uniqueFileUri(String path, String filename, String extension) {
        String uniqueName = filename + extension;

        File file = new File(path, uniqueName);
        // For example, with image.jpg and image1.jpg already in the folder, the loop tries
        // image1.jpg and then image2.jpg, which it returns.
        int i = 0;
        while (file.exists()) {
            ++i;
            uniqueName = filename + i + extension;
            file = new File(path, uniqueName);
        }

        return "file://" + path + File.separator + uniqueName;
    }

    /**
     * Shows OK and Cancel buttons that both call the same listener, so the listener must check the
     * button value it receives.
     */
    private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Returns null when sharing is disabled or when buildShareIntent could not produce an intent;
     * otherwise it wraps the send intent in the system chooser.
     */
    private Intent createShareChooser(int index) {
        if (!shareAllowed) {
            return null;
        } else {
            Intent shareIntent = buildShareIntent(index);
            return shareIntent != null ? Intent.createChooser(shareIntent, this.getString(R.string.share_using)) : null;
        }
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the asset's extension, for example "<millis>.jpg". That file is
     * exposed through the file provider whose authority is the package name plus ".provider", and
     * the intent grants read access to the receiving app. Any exception while copying or building
     * the URI yields null.
     */
    private Intent buildShareIntent(int index) {
        if (!shareAllowed) {
            return null;
        } else {
            Intent shareViaIntent = new Intent(Intent.ACTION_SEND);
            shareViaIntent.setType("image/*");
            String assetPath = getPhotoAssetPath(index);
            if (!assetPath.isEmpty()) {
                String shareFileName = assetPath.substring(assetPath.lastIndexOf("."));
                shareFileName = System.currentTimeMillis() + shareFileName;
                File shareFile = new File(getFilesDir(),shareFileName);

                try (InputStream is = getAssets().open(assetPath); FileOutputStream fos = new FileOutputStream(shareFile)) {
                    byte[] buffer = new byte[1024];

                    int length;
                    // The loop copies 1 KiB at a time and stops once read returns 0 or -1.
                    while((length = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, length);
                    }

                    Uri photoUri = FileProviderWrapper.getUriForFile(getApplicationContext(),getPackageName()+".provider",shareFile);
                    shareViaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareViaIntent.putExtra(Intent.EXTRA_STREAM,photoUri);
                    return shareViaIntent;
                } catch (Exception e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * The file list is read from resources on every call. Out-of-range indexes and empty entries
     * give "", which callers test with isEmpty. For example, index 0 with entry "a.jpg" gives
     * "Gallery180370/gallery_1/a.jpg".
     */
    private String getPhotoAssetPath(int index) {
        String[] files = getResources().getStringArray(R.array.Gallery180370_photo_files);
        if (index < 0 || index >= files.length || files[index].isEmpty()) return "";
        return "Gallery180370/gallery_1/" + files[index];
    }

    /**
     * Only below GINGERBREAD, and only when CompatUtil reports no attach-data support, is the
     * asset streamed straight to WallpaperManager. Every other case goes through setPictureAs.
     * wallpaperPending is raised before setStream so the receiver can report the resulting
     * broadcast.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperAllowed) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)  {
                if(!CompatUtil.supportsAttachData()) {

                    String assetPath = getPhotoAssetPath(index);
                    if (!assetPath.isEmpty()) {

                        try (InputStream is = getResources().getAssets().open(assetPath)) {
                            wallpaperPending = true;
                            WallpaperManager wpm = WallpaperManager.getInstance(this);
                            wpm.setStream(is);
                            Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                        } catch (IOException e) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                } else setPictureAs(index);
            } else setPictureAs(index);
        }
    }

    /**
     * Saves a copy of the photo to Pictures, resolves its MediaStore content URI, and starts an
     * ACTION_ATTACH_DATA chooser with read and write grants so another app can apply the image. If
     * no activity handles the chooser, it uses CompatUtil's wallpaper fallback when one exists,
     * and otherwise sets the wallpaper directly from the asset stream.
     */
    private void setPictureAs(int index) {
        if (wallpaperAllowed) {
            Uri photoUri;

            String assetPath = getPhotoAssetPath(index);
            if (!assetPath.isEmpty()) {

                // wallpaperAllowed is always true here because of the check above, so the saved
                // copy is named "wallpaper" plus the asset's extension.
                photoUri = savePhotoToPictures(index, wallpaperAllowed);
                Uri targetUri = findMediaUri(this, new File(photoUri.getPath()));
                if (targetUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(targetUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK is added to the chooser intent itself, so it applies to the
                    // activity that is started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Analytics.logEvent("Photo", "Set picture as", assetPath);

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {

                        if (CompatUtil.hasWallpaperFallback()) {
                            CompatUtil.showWallpaperFallback(this);
                        } else {
                            try {
                                if (!assetPath.isEmpty()) {

                                    try (InputStream is = getResources().getAssets().open(assetPath)) {
                                        wallpaperPending = true;
                                        WallpaperManager wpm = WallpaperManager.getInstance(this);
                                        wpm.setStream(is);
                                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                                    } catch (IOException ioException) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ignored) {
                                // Setting the wallpaper directly is a best-effort fallback.
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Maps each unpinned detail style from the base class to its pinned counterpart, with and
     * without a background image; any other style id passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The base class reads the parent activity class names from this resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The answer comes from the static helper shared by all instances, queried with the
        // "material" key.
        return parentReachability.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery180370_activity_title);

        // Caption state is settled before the adapter is created so that the first fragments built
        // by getItem receive the right flag. A missing key defaults to visible.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsDefault;
        }

        viewerSettings = ViewerSettings.create(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperReceiver, filter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts the 16dp page gap to pixels. For example, at density 2.0 the gap is 32 px.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // An intent without the extra, or with -1, leaves the pager on its first page; otherwise
        // the pager jumps there without a scroll animation.
        if (useIntentIndex) {
            Bundle b = getIntent().getExtras();
            int indexPosition = -1;
            if (b != null) {
                indexPosition = b.getInt("index_position", -1);
            }

            if (indexPosition != -1) {
                viewPager.setCurrentItem(indexPosition, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this load into the same layout.
        AdBannerLoader.loadBanner(this,adLayout, AdPlacement.Slot.CONTENT);

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.Slot.CONTENT);
    }

    public void onStart() {
        super.onStart();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so broadcasts stop reaching this activity once
        // it is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    protected void setContentView() {
        // The layout must provide the pager and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Items are told apart by group id: group 1 is wallpaper and group 3 is share. Both use item
     * id 0, which is why onContextItemSelected switches on getGroupId.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAllowed) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int index = viewPager.getCurrentItem();
        // The -1 check passes the item to the base class instead of acting on it.
        if (index == -1) {
            return super.onContextItemSelected(item);
        } else {
            // Group 2 is consumed with no action. Placing default before case 3 does not change
            // how the switch matches.
            switch(item.getGroupId()) {
                case 1:
                    if (wallpaperAllowed) {
                        onSetWallpaperRequested();
                    }

                    return true;
                case 2:
                    return true;
                default:
                    return super.onContextItemSelected(item);
                case 3:
                    if (shareAllowed) {
                        Intent shareIntent = createShareChooser(index);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }

                    return true;
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery180370_activity_title);
    }

    /**
     * Removes the captions item when captionsDefault is false and the wallpaper item when
     * wallpaper is not allowed. The share item is added in code as an always-visible action with
     * an icon.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareAllowed) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The captions toggle animates only the current page. Other pages still held in pageFragments
     * update without animation, and entries whose weak reference was cleared or collected are
     * skipped. Pages created later pick up the flag through getItem.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                captionsVisible = !captionsVisible;
                int currentPage = viewPager.getCurrentItem();
                updateFragmentCaptions(currentPage, captionsVisible, true);

                for(int p = 0; p < pagerAdapter.getCount(); ++p) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(p);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment f = (PhotoViewerFragment) fragment;
                    if (p != currentPage && f != null) {
                        f.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                onSetWallpaperRequested();
                return true;
            case R.id.share:
                Intent shareIntent = createShareChooser(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The flag is read before super restores the fragments, with visible as the default
            // when the key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stored under "CaptionState", the key that both onCreate and onRestoreInstanceState
            // read.
            outState.putBoolean("CaptionState", captionsVisible);
        }

    }

    @Override
    public final void onPageSelected(int position) {
        // The pager's activeView reference is cleared on every page change before the newly
        // selected page is synced with the caption flag.
        viewPager.activeView = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    /**
     * When request code 2 is granted, setAsWallpaper is retried for the page current at that time;
     * denial, or an empty result array from a cancelled request, does nothing. Other request codes
     * go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case SET_WALLPAPER_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Shows the success toast only while wallpaperPending is set, then clears the flag. As a
     * result, wallpaper changes that follow a chooser launch, or that come from elsewhere, show no
     * toast.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }

        }
    }

    /**
     * Keeps weak references to page fragments keyed by position, so the captions toggle can reach
     * live fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)object;
                // Any older reference for this position is cleared before it is replaced, so the
                // map holds one reference per position.
                WeakReference<Fragment> reference = pageFragments.get(position);
                if (reference != null) {
                    reference.clear();
                }

                pageFragments.put(position, new WeakReference<>(fragment));
            }

            return object;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The reference is cleared but its map entry stays, so later lookups for this position
            // get null from get().
            WeakReference<Fragment> reference = pageFragments.get(position);
            if (reference != null) {
                reference.clear();
            }

        }

        /**
         * Reads the resource array on each call, so the page count always equals the number of
         * file entries.
         */
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery180370_photo_files).length;
        }

        /**
         * Builds each page from the three parallel arrays at the same position. The titles and
         * captions arrays therefore need at least as many entries as the files array. The current
         * caption flag and the shared viewer settings are passed in, so a newly built page matches
         * the pages already shown.
         */
        public final Fragment getItem(int position) {
            int photoDirRes = R.array.Gallery180370_photo_files;
            String dirName = "Gallery180370/gallery_1/";
            Resources resources = getResources();
            if (resources == null) {
                return null;
            } else {
                String[] files = resources.getStringArray(photoDirRes);
                String[] titles = resources.getStringArray(R.array.Gallery180370_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery180370_photo_captions);
                if (files != null && titles != null && captions != null) {
                    return PhotoViewerFragment.newInstance(dirName + files[position], titles[position], captions[position], captionsVisible, viewerSettings);
                } else {
                    return null;
                }
            }
        }
    }
}
