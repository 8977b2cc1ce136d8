// Stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * Banner view. loadAd answers later on the main looper: filled when AdRegistration has a non-empty
 * app key, otherwise a REQUEST_ERROR. A filled view shows a solid colour, and a click on it gives
 * onAdExpanded. After destroy no callbacks are given.
 */
public class AdLayout extends View implements Ad {
    private int timeout;
    private DefaultAdListener listener;
    private boolean isLoaded;

    public AdLayout(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoaded && listener != null) {
                    listener.onAdExpanded(AdLayout.this);
                }
            }
        });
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
                    setBackgroundColor(Color.LTGRAY);
                    listener.onAdLoaded(AdLayout.this, new AdProperties());
                } else {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.REQUEST_ERROR, "App key is not set"));
                }
            }
        });
    }

    public void loadAd(AdTargetingOptions adTargetingOptions) {
        loadAd();
    }

    public void destroy() {
        listener = null;
        isLoaded = false;
    }
}
