/*
 * Adds banner behaviour to AdDisplayPercent. pause, resume and destroy go to every provider in the
 * inherited providers list, and getView goes only to the inherited currentProvider. Each provider
 * is cast to BannerProvider, so the list has to hold banner providers only.
 */
package com.cyleno.mediation.logic;

import android.view.View;

import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdProvider;
import com.cyleno.mediation.BannerProvider;

public class BannerDisplayPercent extends AdDisplayPercent implements BannerProvider, Proguard.KeepMethods {
    private final static String TAG = BannerDisplayPercent.class.getSimpleName();

    @Override
    public void pause() {
        try {
            // One try wraps the whole loop, so a throw from any provider, a failed cast included,
            // skips the providers after it. The error is logged and reported rather than passed to
            // the caller.
            for (AdProvider provider : providers) {
                BannerProvider bannerProvider = (BannerProvider)provider;
                bannerProvider.pause();
            }
        } catch (Throwable e) {
            Log.e("error: ", e);
            HandledExceptionLogger.getInstance().logException(e);
        }
    }

    @Override
    public void resume() {
        try {
            for (AdProvider provider : providers) {
                BannerProvider bannerProvider = (BannerProvider)provider;
                bannerProvider.resume();
            }
        } catch (Throwable e) {
            Log.e("error: ", e);
            HandledExceptionLogger.getInstance().logException(e);
        }
    }

    @Override
    public void destroy() {
        try {
            for (AdProvider provider : providers) {
                BannerProvider bannerProvider = (BannerProvider)provider;
                bannerProvider.destroy();
            }
        } catch (Throwable e) {
            Log.e("error: ", e);
            HandledExceptionLogger.getInstance().logException(e);
        }
    }

    @Override
    public View getView() {
        // With no current provider there is no view, and callers get null.
        if (currentProvider == null) {
            return null;
        } else {
            BannerProvider bannerProvider = (BannerProvider)currentProvider;
            return bannerProvider.getView();
        }
    }
}
