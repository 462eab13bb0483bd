/*
 * Tests InterstitialHelperBase under Robolectric: when the action given to showAdThen() runs for
 * each ActionTiming, which endings of an interstitial reload the last screen's banner, and how the
 * audio receiver that MivorioApplication registers handles a paused broadcast. TimedInterstitial
 * fixes the timing and whether an ad can show, so the tests call onAdFailed() and onAdClosed()
 * directly in a chosen order.
 */
package com.mivorio.dev554305.app563165;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ActionTiming;

@RunWith(RobolectricTestRunner.class)
public class AdsAndAudioTest {

    /** An interstitial with a given timing that can or cannot show its ad. */
    private static final class TimedInterstitial extends InterstitialHelperBase {
        /**
         * Returned by getState(); one of the ActionTiming constants.
         */
        private final int state;
        /**
         * isLoaded(), showAd() and canShow() all return this value, so the ad is either fully
         * available or not available at all.
         */
        private final boolean canShow;

        TimedInterstitial(int state, boolean canShow) {
            this.state = state;
            this.canShow = canShow;
        }

        @Override
        public boolean isDismissed() {
            return false;
        }

        @Override
        public void load() {
        }

        @Override
        public boolean isLoaded() {
            return canShow;
        }

        @Override
        public boolean showAd(Activity adActivity) {
            return canShow;
        }

        @Override
        protected boolean canShow() {
            return canShow;
        }

        @Override
        protected int getState() {
            return state;
        }
    }

    /** Runs of the action after showAdThen, then after onAdFailed, then after onAdClosed. */
    private static int[] runs(int state, boolean canShow) {
        // The counter is a one-element array so the lambda can increment it, since locals captured
        // by a lambda must be effectively final.
        int[] count = new int[1];
        TimedInterstitial interstitial = new TimedInterstitial(state, canShow);
        // showAdThen() is expected to report whether the ad can show, which here equals canShow.
        assertEquals(canShow, interstitial.showAdThen(() -> count[0]++));
        int afterShow = count[0];
        interstitial.onAdFailed();
        int afterFailure = count[0];
        interstitial.onAdClosed();
        return new int[]{afterShow, afterFailure, count[0]};
    }

    @Test
    public void actionRunsOnceAtTheMomentItsTimingSays() {
        // Each triple counts runs after showAdThen, after onAdFailed and after onAdClosed. For
        // example, ON_CLOSE with an ad gives [0, 0, 1] because it waits for the close,
        // ON_CLOSE_OR_FAILURE already runs at the failure, and ON_CLOSE without an ad runs at
        // once. No count goes above 1, so a later callback never runs the action a second time.
        assertEquals("[1, 1, 1]", Arrays.toString(runs(ActionTiming.BEFORE_AD, true)));
        assertEquals("[1, 1, 1]", Arrays.toString(runs(ActionTiming.BEFORE_AD, false)));
        assertEquals("[1, 1, 1]", Arrays.toString(runs(ActionTiming.ON_SHOW, true)));
        assertEquals("[0, 0, 1]", Arrays.toString(runs(ActionTiming.ON_CLOSE, true)));
        assertEquals("[1, 1, 1]", Arrays.toString(runs(ActionTiming.ON_CLOSE, false)));
        assertEquals("[0, 1, 1]", Arrays.toString(runs(ActionTiming.ON_CLOSE_OR_FAILURE, true)));
    }

    @Test
    public void eachEndingOfAnInterstitialLoadsTheBannerOfTheLastScreenAgain() {
        // Opens a viewer so that it is the last screen, whose banner slot the helper is expected
        // to refill.
        ActivityController<MivorioActivity> controller = Galleries.open(Gallery180377_Content.class, -1);
        LinearLayout slot = (LinearLayout) controller.get().findViewById(R.id.contentAdLayout);
        TimedInterstitial interstitial = new TimedInterstitial(ActionTiming.ON_CLOSE, true);

        // Emptying the slot first makes a single new child proof that the close loaded a banner.
        slot.removeAllViews();
        interstitial.onAdClosed();
        assertEquals(1, slot.getChildCount());
        View banner = slot.getChildAt(0);
        interstitial.onAdFailed();
        // A different child view shows that the failure replaced the banner.
        assertNotSame(banner, slot.getChildAt(0));
        banner = slot.getChildAt(0);
        interstitial.showAdThen(() -> { });
        assertSame("an ad that shows has not ended", banner, slot.getChildAt(0));
        // An ON_SHOW interstitial that shows its ad, by contrast, is expected to replace the
        // banner.
        new TimedInterstitial(ActionTiming.ON_SHOW, true).showAdThen(() -> { });
        assertNotSame(banner, slot.getChildAt(0));

        // Once finish() has been called, the empty slot is expected to stay empty after a close.
        controller.get().finish();
        slot.removeAllViews();
        interstitial.onAdClosed();
        assertEquals("a finishing screen loads nothing", 0, slot.getChildCount());
    }

    @Test
    public void audioReceiverKeepsThePausedItemOnlyWhileAPauseIsAwaited() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, InterstitialHelperBase.appContext);
        AudioItem earlier = new AudioItem();

        // The first broadcast arrives while no pause is awaited, so the stored item must not
        // change.
        InterstitialHelperBase.audioPaused = false;
        InterstitialHelperBase.lastAudioItem = earlier;
        app.sendBroadcast(new Intent("").putExtra("", "Paused"));
        // Broadcasts are delivered on the main looper, which must run before the checks.
        ShadowLooper.idleMainLooper();
        assertSame(earlier, InterstitialHelperBase.lastAudioItem);

        InterstitialHelperBase.audioPaused = true;
        app.sendBroadcast(new Intent("").putExtra("", "Paused"));
        ShadowLooper.idleMainLooper();
        assertFalse(InterstitialHelperBase.audioPaused);
        // The item is read under the same extra name as the state, so this broadcast carries none.
        assertNull(InterstitialHelperBase.lastAudioItem);
    }
}
