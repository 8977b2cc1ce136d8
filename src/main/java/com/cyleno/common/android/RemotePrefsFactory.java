package com.cyleno.common.android;

public class RemotePrefsFactory {
    private static RemotePrefs remotePrefs;

    public static void set(RemotePrefs remotePrefs) {
        RemotePrefsFactory.remotePrefs = remotePrefs;
    }

    /** The host's remote prefs, or, when none was handed in, prefs that answer each default. */
    public static RemotePrefs get() {
        if (remotePrefs == null) {
            return new RemotePrefs() {
                @Override
                public String getString(String key, String defaultValue) {
                    return defaultValue;
                }
            };
        }
        return remotePrefs;
    }
}
