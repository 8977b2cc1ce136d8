/*
 * Keeps a country code in memory, loaded from the private "piqPrefs" shared preferences file when
 * the single instance is built. setCountryCode only changes the in-memory value; the file is
 * updated only when save is called. The mediation base server is looked up in remote prefs each
 * time it is requested, with a default chosen by a debug setting.
 */
package com.cyleno;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.RemotePrefsFactory;

public class Prefs {
    private static Prefs instance;
    private static final String SHARED_PREFS_FILE_NAME = "piqPrefs";

    private static final String KEY_COUNTRY_CODE = "usercc";
    private static final String REMOTE_PREF_MEDIATION_INSTRUCTIONS_BASE_SERVER = "mediation_instuctions_base_server";

    private String countryCode;

    private Context applicationContext;

    private Prefs(Context applicationContext) {
        this.applicationContext = applicationContext;
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Read only once, in the constructor; null when the key has never been saved.
        countryCode = sharedPreferences.getString(KEY_COUNTRY_CODE, null);
    }

    public static Prefs getInstance(Context context) {
        if(instance == null) {
            // The first caller's context decides which application context is kept; later contexts
            // are ignored.
            instance = new Prefs(context.getApplicationContext());
        }
        return instance;
    }

    public void save() {
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_COUNTRY_CODE, countryCode);
        // apply stores the value in memory at once and writes it to disk in the background, so
        // save does not block the caller.
        editor.apply();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRemotePrefsMediationInstructionsBaseServer() {
        String defaultValue;
        // The debug flag only picks the fallback; a value stored under the remote key is returned
        // instead of either default.
        if (DebugSettings.isUseDevelopmentPiqServer()) {
            defaultValue = "http://dev-server.example:8888";
        }
        else {
            defaultValue = "https://api-server.example";
        }

        return RemotePrefsFactory.get().getString(REMOTE_PREF_MEDIATION_INSTRUCTIONS_BASE_SERVER, defaultValue);
    }
}
