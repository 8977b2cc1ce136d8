// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

/** Process-wide settings. */
public class AdSettings {
    private static final List<String> testDevices = new ArrayList<String>();
    private static boolean isChildDirected;

    public static void clearTestDevices() {
        testDevices.clear();
    }

    public static void addTestDevice(String deviceId) {
        testDevices.add(deviceId);
    }

    public static void setIsChildDirected(boolean isChildDirected) {
        AdSettings.isChildDirected = isChildDirected;
    }
}
