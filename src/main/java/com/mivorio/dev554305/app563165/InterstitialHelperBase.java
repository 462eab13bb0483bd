/*
 * Base for interstitial ad helpers. Subclasses load and show the ad and report getState, an
 * ActionTiming value that decides when the Runnable passed to showAdThen runs: before the ad, when
 * it shows, when it closes, or on close or failure. pendingAction holds that Runnable until
 * runPendingAction runs it. onAdClosed and onAdFailed are the later triggers, and they finish the
 * interstitial through AdBannerLoader. Static fields hold audio state that AudioServiceReceiver
 * updates.
 */
package com.mivorio.dev554305.app563165;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AdListener;
import unnamed.AdBannerLoader;
import unnamed.AudioPlayback;
import unnamed.ActionTiming;

public abstract class InterstitialHelperBase {
	static AudioItem lastAudioItem;
	public static boolean audioPaused;
	private Runnable pendingAction;
  public static AdListener adListener;
  public static AudioServiceReceiver audioReceiver;
  public static Context appContext;
  public boolean enabled = true;
  
  /**
   * Clearing after the run means the action runs at most once, even when BEFORE_AD and a failed
   * canShow both trigger it.
   */
  private void runPendingAction() {
    if (pendingAction != null) {
      pendingAction.run();
      pendingAction = null;
    }
  }
  
  public abstract boolean isDismissed();
  
  public abstract void load();
  
  public abstract boolean isLoaded();
  
  public abstract boolean showAd(Activity adActivity);
  
  protected abstract boolean canShow();

	public final void onAdClosed() {
		if (getState() == ActionTiming.ON_CLOSE || getState() == ActionTiming.ON_CLOSE_OR_FAILURE) {
			runPendingAction();
		}
		AdBannerLoader.onInterstitialFinished();
	}

	public final void onAdFailed() {
		if (getState() == ActionTiming.ON_CLOSE_OR_FAILURE) {
			runPendingAction();
		}
		AdBannerLoader.onInterstitialFinished();
	}

	protected abstract int getState();
  
  public String getPlaceholderId() {
    return "developer_forgot_about_this_one";
  }
  
  /**
   * When the ad cannot be shown, the action runs at once so the caller never waits on it; the
   * return value tells whether an ad is due.
   */
  public final boolean showAdThen(Runnable actionAfterLoading) {
    pendingAction = actionAfterLoading;
    if (getState() == ActionTiming.BEFORE_AD) {
      runPendingAction();
      AdBannerLoader.onInterstitialFinished();
    }
    
    boolean canShow = canShow();
    if (!canShow || getState() == ActionTiming.ON_SHOW) {
      runPendingAction();
      AdBannerLoader.onInterstitialFinished();
    }
    return canShow;
  }
  
  /**
   * On a Paused state it stores the item only while audioPaused is set, then resets the flag.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null && "".equals(intent.getAction())) {
        String extra = intent.getStringExtra("");
        switch (AudioPlayback.State.valueOf(extra)) {
					case Paused:
						if (audioPaused) {
							lastAudioItem = (AudioItem) intent.getParcelableExtra("");
							audioPaused = false;
						}
						break;
					default:
						break;
        }
      }
    }
  }
}
