// Stand-in for the Google Mobile Ads (AdMob) SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
