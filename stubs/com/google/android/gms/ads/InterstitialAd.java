// Stand-in for the ad SDK: no ad service runs here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Nothing is fetched; isLoaded() stays false.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    public void setAdListener(AdListener listener) {
        // No ad is ever shown, so the listener is never told of one closing.
    }
}
