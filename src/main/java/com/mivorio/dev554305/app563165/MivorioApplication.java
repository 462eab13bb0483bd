/*
 * Publishes the application object for static lookup and, at start-up, gives
 * InterstitialHelperBase its context and a new audio receiver, then registers that receiver for
 * the filter built here.
 */
package com.mivorio.dev554305.app563165;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Build;

public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this line has run, so static helpers that use it must
        // not be called before the application is created.
        instance = this;
        InterstitialHelperBase.appContext = this;
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        IntentFilter filter = new IntentFilter("");
        // From Android 13 a receiver for an action the system does not send must say who may send it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(InterstitialHelperBase.audioReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(InterstitialHelperBase.audioReceiver, filter);
        }
    }
}
