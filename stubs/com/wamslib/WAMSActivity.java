/*
 * Stand-in for the WAMS ad mediation library's base activity: the callbacks through which the
 * library tells an activity about its ads.
 */
package com.wamslib;

import android.app.Activity;

import com.wamslib.manager.ProviderManager;

public abstract class WAMSActivity extends Activity {

    public abstract void onInterstitialClose(String actionId);

    public abstract void onAppStartReady(boolean ready);

    public abstract void onAppStartLoaded(int cacheTimeInHours, ProviderManager providerManager);

    public abstract void onAppStartAllFailed();

    public abstract void onWAMSBannerReady(String actionId);

    public void onWAMSReady(boolean ready) {
    }

    public void onWAMSNativeReady(String actionId) {
    }
}
