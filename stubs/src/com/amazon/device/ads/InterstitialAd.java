// Stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Full-screen ad. loadAd answers later on the main looper: filled when AdRegistration has a
 * non-empty app key, otherwise a REQUEST_ERROR. showAd shows a loaded ad once and later gives
 * onAdDismissed on the main looper.
 */
public class InterstitialAd implements Ad {
    private int timeout;
    private DefaultAdListener listener;
    private boolean isLoaded;

    public InterstitialAd(Context context) {
    }

    /** In milliseconds. The stand-in always answers within it. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean isFilled = !TextUtils.isEmpty(AdRegistration.getAppKey());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (isFilled) {
                    isLoaded = true;
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                } else {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "App key is not set"));
                }
            }
        });
    }

    public void loadAd(AdTargetingOptions adTargetingOptions) {
        loadAd();
    }

    /** Returns false unless an ad is loaded. A shown ad is used up. */
    public boolean showAd() {
        if (!isLoaded) {
            return false;
        }
        isLoaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
