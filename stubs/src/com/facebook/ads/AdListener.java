// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.facebook.ads;

/** Ad callbacks. They arrive on the main looper. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
