// Stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.amazon.device.ads;

/** Process-wide settings. Ads are filled only while a non-empty app key is set. */
public class AdRegistration {
    private static String appKey;
    private static boolean isLoggingEnabled;

    public static void setAppKey(String appKey) {
        AdRegistration.appKey = appKey;
    }

    public static void enableLogging(boolean isLoggingEnabled) {
        AdRegistration.isLoggingEnabled = isLoggingEnabled;
    }

    static String getAppKey() {
        return appKey;
    }
}
