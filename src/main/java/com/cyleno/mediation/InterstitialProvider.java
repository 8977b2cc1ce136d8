package com.cyleno.mediation;

import android.content.Context;

public interface InterstitialProvider extends AdProvider {

    /** @return true when a loaded ad was shown. */
    boolean showInterstitial(Context context);
}
