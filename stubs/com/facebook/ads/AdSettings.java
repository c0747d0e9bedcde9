/*
 * Stand-in for the Facebook Audience Network ad settings, an ad service that is not served here.
 */
package com.facebook.ads;

public class AdSettings {

    /**
     * Ignored here, unlike the Facebook SDK, which gives that device test ads.
     */
    public static void addTestDevice(String deviceIdHash) {
    }
}
