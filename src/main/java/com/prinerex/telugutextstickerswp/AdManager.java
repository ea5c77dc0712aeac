package com.prinerex.telugutextstickerswp;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ads.
 */
public class AdManager {

    public AdManager(Activity activity) {
    }

    /**
     * Does nothing: the container is left as it is and the unit id is not read.
     */
    public void loadBanner(FrameLayout adViewContainer, String adUnitId) {
    }

    public void loadInterstitial(String adUnitId) {
    }
}
