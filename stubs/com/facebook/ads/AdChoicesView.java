/*
 * Stand-in for the Facebook Audience Network AdChoices badge, an ad service that is not served
 * here: a small grey square in the card's corner.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setBackgroundColor(0xFF9E9E9E);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = Math.round(16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(side, side);
    }
}
