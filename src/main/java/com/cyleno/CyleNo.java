package com.cyleno;

import android.content.Context;
import android.provider.Settings;

import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.Analytics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The library's front class. A host app calls {@link #init(Context, String)} once, in its
 * Application or Activity onCreate, before any BannerView loads.
 */
public class CyleNo {
    private static final String TAG = CyleNo.class.getSimpleName();
    private static final String BASE32_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    private static final int DEVICE_HASH_LENGTH = 22;

    private static Context applicationContext;
    private static String accountId;
    private static String deviceHash;
    private static boolean debugReloadMediationInstructions;
    private static Map<String, String[]> providerTestDevices = new HashMap<String, String[]>();

    public static void init(Context context, String accountId) {
        CyleNo.applicationContext = context.getApplicationContext();
        CyleNo.accountId = accountId;
        Configuration.init(context);
        Analytics.init(context);
        AdEvents.init(context);
    }

    /** Sent as aid with instruction requests and event uploads. */
    public static String getAccountId() {
        return accountId;
    }

    /**
     * The device's ANDROID_ID hashed into 22 upper-case Base32 characters, the form of BuildType's
     * allow-list. Null before init.
     */
    public static String getDeviceHash() {
        if (deviceHash == null && applicationContext != null) {
            String androidId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceHash = base32(sha256(String.valueOf(androidId))).substring(0, DEVICE_HASH_LENGTH);
        }
        return deviceHash;
    }

    /** @param network "admob", "amazon" or "fan" */
    public static String[] getProviderTestDevices(String network) {
        return providerTestDevices.get(network);
    }

    public static void setProviderTestDevices(String network, String... testDevices) {
        providerTestDevices.put(network, testDevices);
    }

    /** While true, every instructions request skips the cached copy. */
    public static boolean isDebugReloadMediationInstructions() {
        return debugReloadMediationInstructions;
    }

    public static void setDebugReloadMediationInstructions(boolean debugReloadMediationInstructions) {
        CyleNo.debugReloadMediationInstructions = debugReloadMediationInstructions;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base32(byte[] bytes) {
        StringBuilder string = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                string.append(BASE32_ALPHABET.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        return string.toString();
    }
}
