// Stand-in for the Google Mobile Ads (AdMob) SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    /** Null when the request states no child-directed preference. */
    private final Boolean isChildDirected;
    private final List<String> testDevices;

    private AdRequest(Builder builder) {
        this.isChildDirected = builder.isChildDirected;
        this.testDevices = builder.testDevices;
    }

    public static class Builder {
        private Boolean isChildDirected;
        private final List<String> testDevices = new ArrayList<String>();

        public Builder tagForChildDirectedTreatment(boolean isChildDirected) {
            this.isChildDirected = isChildDirected;
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
