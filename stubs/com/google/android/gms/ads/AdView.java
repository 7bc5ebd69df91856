/*
 * Stand-in for the Google Mobile Ads AdView, used by DownloadActivity's layout; not the real SDK
 * (which needs Google's ad servers).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner place holder: an empty layout that inflates from XML; loadAd marks it loaded.
 */
public class AdView extends FrameLayout {

    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }
}
