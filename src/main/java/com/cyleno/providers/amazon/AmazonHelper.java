package com.cyleno.providers.amazon;

import com.cyleno.common.android.Log;
import com.cyleno.mediation.AdError;

public class AmazonHelper {

    private static final String TAG = AmazonHelper.class.getSimpleName();

    /**
     * Maps by the error's code: INTERNAL_ERROR, REQUEST_ERROR (as INVALID_REQUEST), NETWORK_ERROR
     * and NO_FILL. Any other code, including null, becomes UNKNOWN. A null argument or missing SDK
     * classes throws, which is logged and also becomes UNKNOWN.
     */
    public static AdError convertAmazonErrorToPiqError(com.amazon.device.ads.AdError amazonError) {
        try {
            com.amazon.device.ads.AdError.ErrorCode code = amazonError.getCode();
            if (code == com.amazon.device.ads.AdError.ErrorCode.INTERNAL_ERROR) {
                return AdError.INTERNAL_ERROR;
            } else if (code == com.amazon.device.ads.AdError.ErrorCode.REQUEST_ERROR) {
                return AdError.INVALID_REQUEST;
            } else if (code == com.amazon.device.ads.AdError.ErrorCode.NETWORK_ERROR) {
                return AdError.NETWORK_ERROR;
            } else if (code == com.amazon.device.ads.AdError.ErrorCode.NO_FILL) {
                return AdError.NO_FILL;
            }
        } catch (Throwable t) {
            Log.e("Your amazon API is not setup correctly: ", t);
        }
        return AdError.UNKNOWN;
    }
}
