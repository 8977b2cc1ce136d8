package com.cyleno.mediation.logic;

import com.cyleno.common.android.Analytics;
import com.cyleno.mediation.AdError;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Reports the outcome of one mediated load as an analytics event (category: slot id, action:
 * "success" or "failure", label: provider name or error). Whether the load is sampled is decided
 * once, in the constructor.
 */
public class MediationAnalyticsReporter {
    private static final String TAG = MediationAnalyticsReporter.class.getSimpleName();

    private final String slotId;
    private final boolean isSampled;

    /** @param samplingRate share of loads that are reported: 1 reports every load, 0 none. */
    public MediationAnalyticsReporter(String slotId, double samplingRate) {
        this.slotId = slotId;
        this.isSampled = Math.random() < samplingRate;
    }

    public void recordSuccess(String providerName) {
        sendEvent("success", providerName);
    }

    public void recordFailure(AdError error) {
        sendEvent("failure", error.name());
    }

    private void sendEvent(String action, String label) {
        if (!isSampled) {
            return;
        }
        Analytics.getInstance().getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(slotId)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
