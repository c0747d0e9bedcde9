/*
 * Stand-in for a Facebook Audience Network native ad, an ad service that is not served here: a
 * title, a call to action and an icon URL. registerViewForInteraction keeps the views it was given.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
    private final String title;
    private final String callToAction;
    private final Image icon;
    public View registeredView;
    public List<View> clickableViews;

    public NativeAd(String title, String callToAction, String iconUrl) {
        this.title = title;
        this.callToAction = callToAction;
        this.icon = new Image(iconUrl);
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    /**
     * Only keeps the views, where the Facebook SDK makes them clickable.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        this.registeredView = view;
        this.clickableViews = clickableViews;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
