// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Full-screen ad. loadAd answers later on the main looper: filled when the placement id is
 * non-empty, otherwise AdError.INVALID_PLACEMENT_ID. show shows a loaded ad once:
 * onInterstitialDisplayed at once, then onInterstitialDismissed later on the main looper. After
 * destroy no callbacks are given.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean isLoaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (!TextUtils.isEmpty(placementId)) {
                    isLoaded = true;
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, AdError.INVALID_PLACEMENT_ID);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return isLoaded;
    }

    /** Returns false unless an ad is loaded. A shown ad is used up. */
    public boolean show() {
        if (!isLoaded) {
            return false;
        }
        isLoaded = false;
        if (adListener != null) {
            adListener.onInterstitialDisplayed(this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public void destroy() {
        adListener = null;
        isLoaded = false;
    }
}
