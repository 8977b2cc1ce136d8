// Stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.amazon.device.ads;

public class AdTargetingOptions {
    private boolean isGeoLocationEnabled;

    public void enableGeoLocation(boolean isGeoLocationEnabled) {
        this.isGeoLocationEnabled = isGeoLocationEnabled;
    }
}
