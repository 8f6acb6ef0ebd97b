package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' request (see InterstitialAd): it carries nothing.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
