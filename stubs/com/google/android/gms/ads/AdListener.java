// Stand-in for the ad service's listener: InterstitialAd tells it when an ad closes.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
