package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (see InterstitialAd): only the close is reported.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
