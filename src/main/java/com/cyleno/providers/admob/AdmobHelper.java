package com.cyleno.providers.admob;

import com.google.android.gms.ads.AdRequest;
import com.cyleno.mediation.AdError;

public class AdmobHelper {

    private static final String TAG = AdmobHelper.class.getSimpleName();

    /**
     * The four AdRequest error codes map to the AdError of the same name. Any other code becomes
     * UNKNOWN.
     */
    public static AdError convertAdmobErrorCodeToAdError(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return AdError.INVALID_REQUEST;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return AdError.NETWORK_ERROR;
            case AdRequest.ERROR_CODE_NO_FILL:
                return AdError.NO_FILL;
            default:
                return AdError.UNKNOWN;
        }
    }
}
