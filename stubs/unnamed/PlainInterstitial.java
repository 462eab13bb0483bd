package unnamed;

import android.app.Activity;

import com.mivorio.dev554305.app563165.InterstitialHelperBase;

/**
 * Stand-in for the ad network's interstitial, which is not part of this project: the network never
 * has an ad, so nothing is loaded or shown and showAdThen runs its action at once.
 */
public class PlainInterstitial extends InterstitialHelperBase {
    @Override
    public boolean isDismissed() {
        return true;
    }

    @Override
    public void load() {
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean showAd(Activity adActivity) {
        return false;
    }

    @Override
    protected boolean canShow() {
        return false;
    }

    @Override
    protected int getState() {
        return ActionTiming.ON_CLOSE;
    }
}
