package com.cyleno.common.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the library's one Google Analytics tracker. In a development build hits are only sent when
 * {@link DebugSettings#isAnalyticsEnabledInDebugMode()} is true; otherwise the tracker runs dry.
 */
public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();

    private static final String TRACKING_ID = "UA-00000000-1";

    private static final Analytics instance = new Analytics();

    private Context context;
    private Tracker tracker;

    private Analytics() {
    }

    /** Called from CyleNo.init. Keeps the application context for creating the tracker. */
    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public static Analytics getInstance() {
        return instance;
    }

    /** The tracker is created on first use. */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
            googleAnalytics.setDryRun(BuildType.IS_DEVELOPMENT && !DebugSettings.isAnalyticsEnabledInDebugMode());
            tracker = googleAnalytics.newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
