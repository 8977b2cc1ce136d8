/*
 * Holds one shared instance that builds server endpoint URLs from the base server read through
 * Prefs. init must run before any getter, because getBaseServer hands the static context to
 * Prefs.getInstance, which dereferences it when no Prefs instance exists yet.
 */
package com.cyleno;

import android.content.Context;

public class Configuration {
    private static Configuration instance = null;
    private static Context context;

    private Configuration() {}

    public String getMediationInstructionsEndpointBase() {
        return getBaseServer();
    }

    public String getEventsEndpoint() {
        return getBaseServer() + "/events/upload";
    }

    public static void init(Context context) {
        // Keeps the application context so the static field does not hold a shorter-lived context.
        Configuration.context = context.getApplicationContext();
    }

    public static Configuration getInstance() {
        if(instance == null) {
            instance = new Configuration();
        }
        return instance;
    }

    private String getBaseServer() {
        return Prefs.getInstance(context).getRemotePrefsMediationInstructionsBaseServer();
    }
}
