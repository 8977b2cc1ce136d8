// Stand-in for the Google Analytics SDK (an analytics service that can't be had here).
// Only the members the library calls. "Sending" a hit writes it to android.util.Log.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    private final GoogleAnalytics googleAnalytics;
    private final String trackingId;

    Tracker(GoogleAnalytics googleAnalytics, String trackingId) {
        this.googleAnalytics = googleAnalytics;
        this.trackingId = trackingId;
    }

    /** Logs the hit as "tid=<tracking id> <fields>", e.g. "tid=UA-1 {t=event, ec=slot, ea=success, el=admob}". */
    public void send(Map<String, String> hit) {
        if (googleAnalytics.isDryRun()) {
            return;
        }
        android.util.Log.i(TAG, "tid=" + trackingId + " " + hit);
    }
}
