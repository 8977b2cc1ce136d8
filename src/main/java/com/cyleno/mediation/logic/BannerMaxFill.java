/*
 * Banner form of AdMaxFill. pause, resume, destroy and getView each cast the inherited provider to
 * BannerProvider and forward to it without catching anything, so any failure reaches the caller.
 */
package com.cyleno.mediation.logic;

import android.view.View;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.BannerProvider;

public class BannerMaxFill extends AdMaxFill implements BannerProvider, Proguard.KeepMethods {
    @Override
    public void pause() {
        BannerProvider banner = (BannerProvider)provider;
        banner.pause();
    }

    @Override
    public void resume() {
        BannerProvider banner = (BannerProvider)provider;
        banner.resume();
    }

    @Override
    public void destroy() {
        BannerProvider banner = (BannerProvider)provider;
        banner.destroy();
    }

    @Override
    public View getView() {
        BannerProvider banner = (BannerProvider)provider;
        return banner.getView();
    }
}
