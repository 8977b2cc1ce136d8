/*
 * Translates an Audience Network error into the mediation layer's AdError by comparing it with
 * four known SDK constants.
 */
package com.cyleno.providers.facebook;

import com.cyleno.common.android.Log;
import com.cyleno.mediation.AdError;

public class FacebookHelper {

    private static final String TAG = FacebookHelper.class.getSimpleName();

    public static AdError convertFacebookErrorToPiqError(com.facebook.ads.AdError coreError) {
        try {
            if (coreError.equals(com.facebook.ads.AdError.INTERNAL_ERROR)) {
                return AdError.INTERNAL_ERROR;
            } else if (coreError.equals(com.facebook.ads.AdError.NO_FILL)) {
                return AdError.NO_FILL;
            } else if (coreError.equals(com.facebook.ads.AdError.NETWORK_ERROR)) {
                return AdError.NETWORK_ERROR;
            } else if (coreError.equals(com.facebook.ads.AdError.SERVER_ERROR)) {
                return AdError.SERVER_ERROR;
            }
        } catch (Throwable t) {
            Log.e("Your facebook API is not setup correctly: ", t);
        }
        return AdError.UNKNOWN;
    }
}
