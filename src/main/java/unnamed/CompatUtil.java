package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.mivorio.dev554305.app563165.MivorioApplication;

/**
 * Which activities on this device can take a photo for the wallpaper.
 */
public final class CompatUtil {
    private CompatUtil() {
    }

    /** True when some activity handles ACTION_ATTACH_DATA for an image. */
    public static boolean supportsAttachData() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** True when some activity handles ACTION_SET_WALLPAPER. */
    public static boolean hasWallpaperFallback() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), null));
    }

    private static boolean isHandled(Intent intent) {
        return !MivorioApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
