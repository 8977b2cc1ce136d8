/*
 * Banner form of AdDisplayRateLimiter. A load is passed to the wrapped provider only while under
 * the limit, and a successful load records the show time. pause, resume, destroy and getView go
 * straight to the single inherited provider, with no null check.
 */
package com.cyleno.mediation.logic;

import android.content.Context;
import android.view.View;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.BannerProvider;

public class BannerDisplayRateLimiter extends AdDisplayRateLimiter implements BannerProvider, Proguard.KeepMethods {

    @Override
    public void load(Context context) {
        // The context is stored before the limit check, so it is set on both the pass and the
        // reject path.
        setContext(context);

        if (isUnderLimit()) {
            super.load(context);
        }
        else {
            // Fail immediately if we're over the limit.
            if (listener != null) {
                listener.onFailedToLoad(AdError.NO_FILL);
            }
        }
    }

    @Override
    public void onLoaded(String loadedProviderName) {
        // Only successful loads are recorded; a failed load leaves the last show time as it was.
        saveLastShowTime();
        super.onLoaded(loadedProviderName);
    }

    @Override
    public void pause() {
        BannerProvider provider = (BannerProvider)this.provider;
        provider.pause();
    }

    @Override
    public void resume() {
        BannerProvider provider = (BannerProvider)this.provider;
        provider.resume();
    }

    @Override
    public void destroy() {
        BannerProvider provider = (BannerProvider)this.provider;
        provider.destroy();
    }

    @Override
    public View getView() {
        BannerProvider provider = (BannerProvider)this.provider;
        return provider.getView();
    }
}
