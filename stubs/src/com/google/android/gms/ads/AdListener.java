// Stand-in for the Google Mobile Ads (AdMob) SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.google.android.gms.ads;

/**
 * Ad callbacks, all empty so callers override only what they need. They arrive on the main looper.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
