package com.cyleno;

/**
 * Settings the host app sets for every ad the library shows.
 */
public class AdsSettings {
    private static boolean adsEnabled = true;
    private static Boolean forKids = null;

    /** While false, BannerView.loadAd loads nothing. */
    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    public static void setAdsEnabled(boolean adsEnabled) {
        AdsSettings.adsEnabled = adsEnabled;
    }

    /** Null until the host says; the networks then get no child-directed tag. */
    public static Boolean isForKids() {
        return forKids;
    }

    public static void setForKids(Boolean forKids) {
        AdsSettings.forKids = forKids;
    }
}
