package com.cyleno.common.android;

/**
 * Remote configuration handed in by the host app through {@link RemotePrefsFactory#set(RemotePrefs)}.
 */
public interface RemotePrefs {
    String getString(String key, String defaultValue);
}
