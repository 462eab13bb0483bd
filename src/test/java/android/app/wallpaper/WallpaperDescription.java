package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's WallpaperManager shadow names this class of a newer
 * Android than SDK 35 in its method signatures, and cannot be loaded without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
