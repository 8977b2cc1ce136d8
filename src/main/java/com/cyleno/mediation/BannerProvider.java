package com.cyleno.mediation;

import android.view.View;

public interface BannerProvider extends AdProvider {

    /**
     * May return null, which BannerView reports as a load failure.
     */
    View getView();

    /** called when the parent activity is paused */
    void pause();

    /** called when the parent activity is resumed */
    void resume();
}
