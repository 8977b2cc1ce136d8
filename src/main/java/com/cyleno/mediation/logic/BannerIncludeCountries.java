/*
 * Banner form of AdIncludeCountries. It sends pause, resume, destroy and getView straight to the
 * inherited provider, cast to BannerProvider, so a null or non-banner provider makes these calls
 * throw.
 */
package com.cyleno.mediation.logic;

import android.view.View;

import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.BannerProvider;

public class BannerIncludeCountries extends AdIncludeCountries implements BannerProvider, Proguard.KeepMethods {

    @Override
    public void pause() {
        ((BannerProvider)provider).pause();
    }

    @Override
    public void resume() {
        ((BannerProvider)provider).resume();
    }

    @Override
    public void destroy() {
        ((BannerProvider)provider).destroy();
    }

    @Override
    public View getView() {
        return ((BannerProvider)provider).getView();
    }
}
