package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The display's size in pixels; the photo viewer loads no photo larger than this.
 */
public final class ViewerSettings {
    public final int width;
    public final int height;

    private ViewerSettings(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ViewerSettings create(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ViewerSettings(metrics.widthPixels, metrics.heightPixels);
    }
}
