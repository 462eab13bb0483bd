package unnamed;

import android.app.WallpaperManager;
import android.os.Build;

import com.mivorio.dev554305.app563165.MivorioApplication;

public final class DeviceFeatures {
    private DeviceFeatures() {
    }

    /**
     * True where this device does not let the app set a wallpaper: it has no wallpaper support, or
     * the user or an administrator does not allow it.
     */
    public static boolean isWallpaperRestricted() {
        WallpaperManager manager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !manager.isWallpaperSupported())
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !manager.isSetWallpaperAllowed());
    }
}
