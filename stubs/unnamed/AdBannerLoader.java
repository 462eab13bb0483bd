package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivorio.dev554305.app563165.MivorioActivity;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the ad service's banner loader, which is not part of this project: a banner is a
 * plain grey bar with the word "Ad". The screen that last asked for a banner is told when an
 * interstitial has finished, so it can load its banner again.
 */
public final class AdBannerLoader {
    private static final int BANNER_HEIGHT_DP = 50;
    private static WeakReference<Activity> lastActivity = new WeakReference<Activity>(null);

    private AdBannerLoader() {
    }

    public static void loadBanner(Activity activity, LinearLayout layout, AdPlacement.Slot slot) {
        lastActivity = new WeakReference<Activity>(activity);
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        int height = (int) (BANNER_HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
        layout.removeAllViews();
        layout.addView(banner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    public static void onInterstitialFinished() {
        Activity activity = lastActivity.get();
        if (activity instanceof MivorioActivity && !activity.isFinishing()) {
            ((MivorioActivity) activity).onDelayedAdLoad();
        }
    }
}
