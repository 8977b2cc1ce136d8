package com.cyleno.common.android;

import com.cyleno.CyleNo;

import java.util.HashSet;
import java.util.Set;

/**
 * Class that abstracts getting booleans to distinguish between production, developer and special development per device.
 */
public class BuildType {
    public static boolean IS_DEVELOPMENT = false;
    /**
     * IS_PRODUCTION is computed once, when the class is initialised, so changing IS_DEVELOPMENT
     * later at runtime does not update it.
     */
    public static boolean IS_PRODUCTION = !IS_DEVELOPMENT;

    private static Set<String> PIQ_DEVELOPERS_DEVICE_HASHES = new HashSet<String>();

    static {
        PIQ_DEVELOPERS_DEVICE_HASHES.add("KJL2UY3MU6P4UKKDS5K3AG");
    }

    /** @return true if this device is in PIQ development mode. use this to change PIQ logic when developing. */
    public static boolean isInPiqDevelopmentMode() {
        // Both conditions must hold: the development build flag, and this device's hash in the
        // allow-list.
        return IS_DEVELOPMENT && PIQ_DEVELOPERS_DEVICE_HASHES.contains(CyleNo.getDeviceHash());
    }
}
