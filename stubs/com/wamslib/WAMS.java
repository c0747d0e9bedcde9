/*
 * Stand-in for the WAMS ad mediation library, an ad service that is not served. It serves no ads:
 * showInterstitial returns false, and addBanner and getNativeAd return null, unless a test has
 * handed it a banner view or a native ad to give out. It notes each interstitial it is asked for.
 */
package com.wamslib;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.wamslib.manager.ProviderManager;

import java.util.ArrayList;
import java.util.List;

public class WAMS {
    /** What showInterstitialAtStart notes in interstitialsAsked. */
    public static final String AT_START = "AT_START";

    private static WAMS instance;

    /** The action ids of the interstitials asked for, in order. */
    public final List<String> interstitialsAsked = new ArrayList<String>();
    private View banner;
    private NativeAd nativeAd;

    public static synchronized WAMS getInstance() {
        if (instance == null) {
            instance = new WAMS();
        }
        return instance;
    }

    /** Forgets all that the last app run asked for or was handed. */
    public static synchronized void reset() {
        instance = null;
    }

    public void init(Context context, WAMSActivity listener, Activity activity) {
    }

    public void setShowLog(boolean showLog) {
    }

    public void setBanner(View banner) {
        this.banner = banner;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public View addBanner(Activity activity, String actionId) {
        return banner;
    }

    public NativeAd getNativeAd(Activity activity, String actionId) {
        return nativeAd;
    }

    public void loadInterstitialAtStart(Activity activity, WAMSActivity listener) {
    }

    public void showInterstitialAtStart(Activity activity, WAMSActivity listener, ProviderManager providerManager) {
        interstitialsAsked.add(AT_START);
    }

    public boolean showInterstitial(Activity activity, String actionId, WAMSActivity listener) {
        interstitialsAsked.add(actionId);
        return false;
    }

    public void finish() {
    }
}
