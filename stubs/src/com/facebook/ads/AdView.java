// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * Banner view. loadAd answers later on the main looper: filled when the placement id is
 * non-empty, otherwise AdError.INVALID_PLACEMENT_ID. A filled view shows a solid colour, and a
 * click on it gives onAdClicked. After destroy no callbacks are given.
 */
public class AdView extends View implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;
    private boolean isLoaded;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoaded && adListener != null) {
                    adListener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener adListener) {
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
                    setBackgroundColor(Color.LTGRAY);
                    adListener.onAdLoaded(AdView.this);
                } else {
                    adListener.onError(AdView.this, AdError.INVALID_PLACEMENT_ID);
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
        isLoaded = false;
    }
}
