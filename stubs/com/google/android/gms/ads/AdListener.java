// Stand-in for the ad SDK: no ad service runs here, so no ad ever loads (and none is ever closed).
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
