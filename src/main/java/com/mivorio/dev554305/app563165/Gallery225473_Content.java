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
import android.provider.BaseColumns;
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

public class Gallery225473_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
  
  PhotoViewPager viewPager;
  int selectedIndex = -1;
  PhotoPagerAdapter pagerAdapter;
  /**
   * Static, so every instance of this screen shares one reachability helper.
   */
  private static MivorioActivity.ParentReachability parentReachability = new MivorioActivity.ParentReachability();
	/**
	 * When true, onCreate opens the pager at the page given by the "index_position" intent extra.
	 */
	private boolean applyIndexExtra = true;
  /**
   * Evaluated once per instance; it gates the wallpaper menu items, the context-menu entry and
   * both wallpaper methods.
   */
  private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperRestricted();
  private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;
  private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
  /**
   * Set just before a direct WallpaperManager.setStream and cleared by the receiver, so the
   * success toast appears only for wallpaper changes this screen started.
   */
  private boolean wallpaperPending = false;
  private boolean captionsVisible = captionsEnabledByDefault;
  /**
   * Holds 2 once a permission check starts, the same code onRequestPermissionsResult matches.
   */
  private int permissionRequestCode;
  private ViewerSettings viewerSettings = null;
	/**
	 * Inner (non-static) class so it can read and clear the outer activity's wallpaperPending
	 * flag.
	 */
	final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (Gallery225473_Content.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery225473_Content.this.wallpaperPending = false;
			}
		}
	}
  
  /**
   * @category 'Copy file and add it to Media Store'
   */
  private Uri savePhotoToPictures(int position, boolean isWallpaper) {
    Uri fileUri = null;
		File targetFile = null;
    String photoPath = getPhotoAssetPath(position);
		String targetFilePath = null;
		if (!photoPath.isEmpty() && (fileUri = Uri.parse(photoPath)) != null) {
			String filename = fileUri.getLastPathSegment();
			// ext keeps the leading dot, e.g. ".png".
			String ext = filename.substring(filename.lastIndexOf("."));
			if (isWallpaper) {
				if (filename != null && !"".equals(filename)) {
					ext = filename.substring(filename.lastIndexOf("."));
					filename = "wallpaper";
				} else {
					filename = "wallpaper";
					ext = ".jpg";
				}
			} else {
				if (filename == null || "".equals(filename)) {
					filename = "image";
					ext = ".jpg";
				}
			}
			File docsFolder = null;
			// API 8 and later have a public Pictures directory accessor; older versions build the
			// same path by hand under the external storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				docsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Fondos de Paisajes HD" );
			} else {
				docsFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Fondos de Paisajes HD");
			}	
			// The folder must exist before uniqueFilePath probes names and before FileOutputStream
			// creates the file inside it.
			if (!docsFolder.exists()) {
				docsFolder.mkdirs();
			}
			targetFilePath = docsFolder.getAbsolutePath();
			if (targetFilePath != null) {
				targetFilePath = uniqueFilePath(targetFilePath, filename, ext);
			}
		}		
		fileUri = targetFilePath != null ? Uri.parse(targetFilePath) : null;
		if (fileUri != null) {
			targetFile = new File(fileUri.getPath());
		}
		if (targetFile != null) {
			try {
				// If opening or copying fails, the partly written file is deleted in the catch
				// block below.
				copyStream(getResources().getAssets().openFd(photoPath), targetFile);
				// Asks the media scanner to index the new file so gallery apps and findMediaUri
				// can see it.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
			} catch (IOException exc) {
				exc.printStackTrace();
				targetFile.delete();
			}
		}
    return fileUri;
  }
  
  /**
   * @category 'Find URI from media store'
   */
  private static Uri findMediaUri(Context context, File file) {
    String filePath = file.getAbsolutePath();

		try (Cursor cursor = context.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { BaseColumns._ID },
        MediaStore.Images.Media.DATA + "=? ",
        new String[] { filePath }, null)) {
		
      if ( cursor != null && cursor.moveToFirst() ) {
        // found the image in the media store DB, return the URI
        int id = cursor.getInt(
          cursor.getColumnIndex( BaseColumns._ID ) );
        return Uri.withAppendedPath(
  				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( id ) );
      }
      else if ( file.exists() ) {
        // not in the media store DB, but the file does exist on the SD card
        // add it to the Images store DB, then return the URI to it
        ContentValues values = new ContentValues();
        values.put( MediaStore.MediaColumns.DATA, filePath );
        return context.getContentResolver().insert(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
      }
		
      return null;
    }
  }
  
  private static String uniqueFilePath(String parentDir, String filePrefix, String fileExtn) {
    String name = filePrefix + fileExtn;
    File testFile = new File(parentDir, name);
    int ix = 0;
    while (testFile.exists()) {
      ix++;
      name = filePrefix + ix + fileExtn;
      testFile = new File(parentDir, name);
    }
    return "file://" + parentDir + File.separator + name;
  }
  
  /**
   * Writing into public Pictures needs WRITE_EXTERNAL_STORAGE. If it is already granted the
   * wallpaper is set at once. If a rationale is due, a dialog is shown first and the request is
   * made only on OK. Otherwise the request goes out directly, and its result arrives in
   * onRequestPermissionsResult.
   */
  private void checkPermissionAndSetWallpaper() {
    permissionRequestCode = 2;
    int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int index) {
              // showPermissionDialog attaches this listener to both buttons, so the button has to
              // be checked here.
              if (index == AlertDialog.BUTTON_POSITIVE) {
                ActivityCompat.requestPermissions(Gallery225473_Content.this, 
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
              }
            }
          };
        showPermissionDialog(getString(R.string.file_save_permission_request), listener);
      }
      else {
        ActivityCompat.requestPermissions(this,  new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
      }
    }
    else {
      setAsWallpaper(viewPager.getCurrentItem());
    }
  }

  // ViewPager page change callbacks
	@Override
	public final void onPageScrollStateChanged(int state) {}

  /**
   * Mid-swipe both the current page and the next one are on screen, so both get the caption state;
   * position + 1 past the last page is ignored by the range check in applyCaptionState.
   */
  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels) {
    applyCaptionState(position, captionsVisible, false);
    applyCaptionState(position + 1, captionsVisible, false);
  }
  
  @Override
  public final void onPageSelected(int position) {
    viewPager.activeView = null;
    applyCaptionState(position, captionsVisible, false);
  }
 
  /*
    Overrides
    */
  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery225473_activity_title);
  }
  
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }
  
  /**
   * Swaps each unpinned detail style for its pinned counterpart; any other style id is returned
   * unchanged.
   */
  @Override
  protected int getDetailOverridesResId() {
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
    return getResources().getStringArray(R.array.activity_000_classes);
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
  public boolean onContextItemSelected(MenuItem item) {
    int position = viewPager.getCurrentItem();
    // Guards against an empty pager before the position is used for share or wallpaper.
    if (position == -1) {
      return super.onContextItemSelected(item);
    }
    // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2
    // is consumed with no action.
    switch (item.getGroupId()) {
      case 3:
        if (shareEnabled) {
          Intent intent = createShareChooser(position);
          if (intent != null) {
            startActivity(intent);
          }
        }
        return true;
      case 1:
        if (wallpaperEnabled) {
          checkPermissionAndSetWallpaper();
        }
        
        return true;
      case 2:
        return true;
      default:
        break;
    }
    return super.onContextItemSelected(item);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setToolbarTitle(R.string.Gallery225473_activity_title);
		// A saved caption state wins over the default; a missing key falls back to true.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
          captionsVisible = captionsEnabledByDefault;
		}
		viewerSettings = ViewerSettings.create(this);
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(wallpaperReceiver, filter);
		pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());
    viewPager = findViewById( R.id.pager );

    // 16 dp becomes 32 px at density 2.0.
    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());
    viewPager.setPageMargin(margin);
    viewPager.setAdapter(pagerAdapter);
    viewPager.setOnPageChangeListener(this);
    // Runs after setAdapter so the pager knows its page count; e.g. extra index_position=5 opens
    // the sixth photo without a scroll animation.
    if (applyIndexExtra) {
			int selectedIndex = -1;
			Bundle bundle = getIntent().getExtras();
      if (bundle != null) {
        selectedIndex = bundle.getInt("index_position", -1);
      }
      if (selectedIndex != -1) {
        viewPager.setCurrentItem(selectedIndex, false);
      }
    }
    
		LinearLayout adBanner = findViewById( R.id.contentAdLayout );
    AdBannerLoader.loadBanner(this, adBanner, AdPlacement.Slot.CONTENT);
  }

	/**
 * @category 'Create Photo Options menu'
 */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    menu.setHeaderTitle(R.string.photo_context_menu_title);
    if (wallpaperEnabled) {
			// The group id is the first argument, and it is what onContextItemSelected switches
			// on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
    if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
    if (menu != null) {
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
    if (shareEnabled) {
      // Added in code rather than inflated, and always shown in the action bar;
      // onOptionsItemSelected handles it under R.id.share.
      MenuItem btn = menu.add(0, R.id.share, 0, R.string.options_menu_share);
      if (btn != null) {
        btn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        btn.setIcon(R.drawable.ic_share_black_24dp);
      }
    }
    
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
		LinearLayout adBanner = findViewById(R.id.contentAdLayout);
    AdBannerLoader.loadBanner(this, adBanner, AdPlacement.Slot.CONTENT);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperReceiver);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.captions:
        // The current page animates its change. Cached fragments are updated without animation,
        // and pages created later read the new captionsVisible in getItem.
        captionsVisible = !captionsVisible;
        int currentItem = viewPager.getCurrentItem();
        // The current page animates its change; other pages change without animation.
        applyCaptionState(currentItem, captionsVisible, true);
        for (int ix = 0; ix < pagerAdapter.getCount(); ix++) {
          // Only update fragments that are still cached
					Fragment fragment = null;
					// The map may hold no entry, or a cleared reference after destroyItem; either
					// way fragment stays null and that page is skipped.
					WeakReference<Fragment> fragRef = pagerAdapter.fragmentCache.get(ix);
					if (fragRef != null) {
						fragment = fragRef.get();
					}
					PhotoViewerFragment frag = (PhotoViewerFragment)fragment;
          if (ix != currentItem && frag != null) {
            frag.setCaptionsVisible(captionsVisible, false);
          }
        }
        
        return true;
      case R.id.set_as_wallpaper:
        checkPermissionAndSetWallpaper();
        return true;
      case R.id.share:
        Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
        if (shareChooser != null) {
          startActivity(shareChooser);
        }
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onPause() {
    super.onPause();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 2:
        // An empty grantResults array (the request was interrupted) or a denial leaves the
        // wallpaper unchanged.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setAsWallpaper(viewPager.getCurrentItem());
        }
        return;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Same key and default as onCreate, so both restore paths agree.
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    
    super.onRestoreInstanceState(savedInstanceState);
  }
  
  @Override
  public void onResume() {
    super.onResume();
	}
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (outState != null) {
			outState.putBoolean("CaptionState", captionsVisible);
		}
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
		setContentView(R.layout.photo_main);
  }
  
  
	// Helper methods
  /**
   * @category 'Apply caption visibility'
   */
  private void applyCaptionState(int position, boolean visible, boolean animate) {
    // Only positions inside the page count are used; e.g. with 10 photos, position 10 from
    // onPageScrolled is ignored. instantiateItem returns the existing fragment or creates one
    // through getItem.
    if (position >= 0 && position < pagerAdapter.getCount()) {
			final PhotoViewerFragment frag = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
      if (frag != null) {
        frag.setCaptionsVisible(visible, animate);
      }
    }
  }
	
  
  /**
   * Copies in 8 KiB chunks. Both streams are closed in finally, and any IOException is rethrown so
   * savePhotoToPictures can delete the partial file.
   */
  private static void copyStream(AssetFileDescriptor source, File target) throws IOException {
    InputStream inFile = null;
    OutputStream outFile = null;
    try {
      byte[] buffer = new byte[8 * 1024];
      inFile = new BufferedInputStream(source.createInputStream() );
      outFile = new BufferedOutputStream(
        new FileOutputStream(target) );
      int i;
      while ( ( i = inFile.read(buffer) ) != -1) {
        outFile.write(buffer, 0, i);
      }
    } 
		catch (IOException exc) {
      exc.printStackTrace();
      throw exc;
    } 
		finally {
      try {
        if (inFile != null) {
					inFile.close();
				}
				if (outFile != null) {
					outFile.close();
				}
      } 
			catch (IOException exc) {
        exc.printStackTrace();
        throw exc;
      }
    }
  }

  private void showPermissionDialog(String title, DialogInterface.OnClickListener listener) {
    // OK and Cancel share one listener, which tells them apart by the button index.
    new AlertDialog.Builder(this)
      .setMessage(title)
      .setPositiveButton(android.R.string.ok, listener)
      .setNegativeButton(android.R.string.cancel, listener)
      .create()
      .show();
  }
  
  
  /**
   * @category 'Create Share intent'
   */
  private Intent createShareIntent(int position) {
    // Copies the asset into the app's private files directory under a name built from the current
    // milliseconds plus the asset's extension, then shares it through a content URI from the file
    // provider at packageName + ".provider" with a read grant. Returns null when sharing is off,
    // the position has no asset, or any step throws.
    if (!shareEnabled) {
			return null;
		}
    Intent photoShareIntent = new Intent(Intent.ACTION_SEND);
    photoShareIntent.setType("image/*");
    String photoPath = getPhotoAssetPath(position);
		if (!photoPath.isEmpty()) {
      String extension = photoPath.substring(photoPath.lastIndexOf("."));
      String filename = System.currentTimeMillis() + extension;
      File file = new File(this.getFilesDir(), filename);
      try (InputStream inputStream = getAssets().open(photoPath); FileOutputStream outputStream = new FileOutputStream(file)) {
        byte[] buffer = new byte[ 1024 ];
        int count = 0;
        while ( (count = inputStream.read(buffer, 0, buffer.length)) > 0) {
          outputStream.write(buffer, 0, count);
        }
        Uri resultUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
        photoShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Add the data
				photoShareIntent.putExtra(Intent.EXTRA_STREAM, resultUri);
			}
			catch (Exception exc) {
        return null;
      }
    }
		else {
      return null;
    }
    
    return photoShareIntent;
  }
  
  /**
   * @category 'Create Share chooser Intent'
   */
  private Intent createShareChooser(int position) {
    // Wraps the share intent in a chooser titled share_using; a null share intent yields null, and
    // callers then start nothing.
    if (!shareEnabled) {
      return null;
    }
    
    Intent resultIntent = null;
    Intent shareIntent = createShareIntent(position);
    if (shareIntent != null) {
      String chooserTitle = getString(R.string.share_using);
      resultIntent = Intent.createChooser(shareIntent, chooserTitle);
    }
    return resultIntent;
  }
  
  /**
   * 
   * @category 'Get asset path from photo position'
   */
	private String getPhotoAssetPath(int position) {
    // Maps a page to its asset path, e.g. position 0 with array entry "a.jpg" gives
    // "Gallery225473/gallery_4/a.jpg". An out-of-range position or an empty entry gives "", which
    // every caller tests with isEmpty.
    String result = "";
    String dir = "Gallery225473/gallery_4/";
    String[] filenames = getResources().getStringArray(R.array.Gallery225473_photo_files);
    if (position >= 0 && position < filenames.length && !filenames[position].isEmpty()) {
			result = dir + filenames[position];
		}
		return result;
  }
  
  /**
   * @category 'Set photo as Wallpaper'
   */
  private void setAsWallpaper(int position) {
    if (!wallpaperEnabled) {
			return;
		}
    
    // Before API 9, and only when attach-data is unsupported, the asset is streamed straight into
    // WallpaperManager; every other device goes through the ATTACH_DATA chooser in setPictureAs.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !CompatUtil.supportsAttachData()) {
      // Set the wallpaper directly from the asset on old devices
      String photoPath = getPhotoAssetPath(position);
		  if (!photoPath.isEmpty()) {
        try (InputStream photoStream = getResources().getAssets().open(photoPath)) {
          // Set before setStream so the WALLPAPER_CHANGED broadcast that follows shows the success
          // toast.
          wallpaperPending = true;
          WallpaperManager manager = WallpaperManager.getInstance(this);
          manager.setStream(photoStream);
          Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
        } 
				catch (IOException exc) {
          wallpaperPending = false;
          Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
      }
    } 
		else {
      setPictureAs(position);
    }
  }
  
  /**
   * @category 'Set photo using ATTACH_DATA'
   */
  private void setPictureAs(int position) {
    // Saves the photo under a "wallpaper" name in public Pictures, then resolves its MediaStore
    // content URI, because the ATTACH_DATA chooser is handed a content URI rather than an asset
    // path. If no activity handles the chooser, it falls back to CompatUtil's wallpaper screen or,
    // failing that, to a direct WallpaperManager write.
    if (wallpaperEnabled) {
      String photoPath = getPhotoAssetPath(position);
		  if (!photoPath.isEmpty()) {
          // Attach to... intent
          // Create Uri from photo asset
          Uri photoUri = savePhotoToPictures(position, wallpaperEnabled);
          
          // Find Uri for media library
          Uri libFileUri = findMediaUri(this, new File(photoUri.getPath()));
          
          Intent attachIntent = null;
          if (libFileUri != null) {
             attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
            attachIntent.setDataAndType(libFileUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
						attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          }
					
          if (attachIntent != null) {
            Intent attachChooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
            // NEW_TASK is added to the chooser intent before it is launched.
            attachChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Analytics.logEvent("Photo", "Set picture as", photoPath);
            
            try {
              startActivity(attachChooser);
            }
            catch (ActivityNotFoundException exc) {
              if (CompatUtil.hasWallpaperFallback()) {
                CompatUtil.showWallpaperFallback(this);
              }
              else {
                try {
                  if (!photoPath.isEmpty()) {
                    try (InputStream photoStream = getResources().getAssets().open(photoPath)) {
                      wallpaperPending = true;
                      WallpaperManager manager = WallpaperManager.getInstance(this);
                      manager.setStream(photoStream);
                      Analytics.logEvent("Photo", "Set as wallpaper", photoPath);
                    }
                    catch (IOException exc2) {
                      wallpaperPending = false;
                      Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                  }
                }
                catch (NullPointerException exc2) {
                }
              }
            }
          }
      }
    }
  }

		/**
		 * Keeps a weak reference to each live fragment by position so the caption toggle can reach
		 * cached pages without keeping them alive.
		 */
		public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
			Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
			public PhotoPagerAdapter(	final FragmentManager fragmentManager) {
				super(fragmentManager);
			}

			@Override
			public final void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
				// The reference is cleared but the map entry stays, so later lookups get null and
				// skip this page.
				WeakReference<Fragment> fragRef = fragmentCache.get(position);
				if (fragRef != null) {
					fragRef.clear();
				}
			}

			@Override
			public final int getCount() {
				// The count is re-read from resources on every call, and it matches the array
				// getItem indexes into.
				return getResources().getStringArray(R.array.Gallery225473_photo_files).length;
			}

			/**
			 * The three arrays are parallel by index, so position 2 uses photoFiles[2], titles[2]
			 * and captions[2]. The caption state is captured when the fragment is created.
			 */
			@Override
			public final Fragment getItem(int position) {
				Fragment result = null;
				Resources resources = getResources();
				if (resources != null) {
					String[] photoFiles = resources.getStringArray(R.array.Gallery225473_photo_files);
					String[] titles = resources.getStringArray(R.array.Gallery225473_photo_titles);
					String[] captions = resources.getStringArray(R.array.Gallery225473_photo_captions);
					if (photoFiles != null && titles != null && captions != null) {
						String photoPath = "Gallery225473/gallery_4/" + photoFiles[position];
						result = PhotoViewerFragment.newInstance(photoPath, titles[position], 
														captions[position], captionsVisible, viewerSettings);
					}
				}
				return result;
			}

			@Override
			public final Object instantiateItem(ViewGroup container, int position) {
				// super returns the fragment already attached at this position or a new one from
				// getItem; the cache entry is then replaced with a reference to it.
				Object fragment = super.instantiateItem(container, position);
				if (fragment != null) {
					PhotoViewerFragment fragment2 = (PhotoViewerFragment)fragment;
					WeakReference<Fragment> fragRef = fragmentCache.get(position);
					if (fragRef != null) {
						fragRef.clear();
					}
					fragmentCache.put(position, new WeakReference<Fragment>(fragment2));
				}
				return fragment;
			}
		}
 }
