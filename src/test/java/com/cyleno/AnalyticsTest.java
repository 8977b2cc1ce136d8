/*
 * Checks, under Robolectric, that mediation load outcomes and handled exceptions turn into
 * analytics hits, read back from the log lines tagged "GAv4". The first test serves instructions
 * for four slots and loads a banner for each. It then expects a success hit, a failure hit and a
 * syntax-error hit, and no hit from the slot sampled at zero. The second test logs exceptions
 * directly and counts the hits, including a development build that must add none.
 */
package com.cyleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyleno.common.android.Analytics;
import com.cyleno.common.android.BuildType;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.mediation.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Hits come back in the order they were logged, one string per hit.
     */
    private static List<String> hits() {
        return ShadowLog.getLogsForTag("GAv4").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void sampledLoadsAndInstructionSyntaxErrorsAreSentToAnalytics() throws Exception {
        TestSupport support = new TestSupport(null, null);
        try {
            // Each row holds the slot id, its sampling rate and the argument for
            // TestBannerProvider; the assertions below expect "true" to end in a NO_FILL failure.
            String[][] slots = {{"analytics-filled", "1", "false"}, {"analytics-failed", "1", "true"},
                    {"analytics-unsampled", "0", "false"}};
            for (String[] slot : slots) {
                support.serve(slot[0], "mediationAnalyticsSampling = \"" + slot[1] + "\"",
                        "com.cyleno.mediation.TestBannerProvider(\"" + slot[2] + "\")");
            }
            // y is never assigned, so the parser rejects this text with an unknown-name error.
            support.serve("analytics-broken", "x = y");
            for (String slotId : new String[]{slots[0][0], slots[1][0], slots[2][0], "analytics-broken"}) {
                BannerView bannerView = new BannerView(TestSupport.activity(), slotId);
                TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
                bannerView.setAdListener(listener);
                bannerView.loadAd(TestSupport.activity());
                listener.awaitAnswer(1);
            }
        } finally {
            // The server is stopped in finally, so a load that throws or times out still shuts it
            // down.
            support.server.stop();
        }

        String hits = String.join("\n", hits());
        assertTrue(hits, hits.contains("{t=event, ec=analytics-filled, ea=success, el=TestBannerProvider}"));
        assertTrue(hits, hits.contains("{t=event, ec=analytics-failed, ea=failure, el=NO_FILL}"));
        // A sampling rate of "0" makes Math.random() < 0 false, so this slot sends nothing.
        assertFalse(hits, hits.contains("analytics-unsampled"));
        // The hit carries the whole served text, magic line included.
        assertTrue(hits, hits.contains("instructions: #mediation-instructions v4\nx = y"));
    }

    @Test
    public void exceptionHitNamesOurFrameCarriesTheTraceOnceAndIsDroppedInDevelopmentBuilds() throws Exception {
        HandledExceptionLogger logger = HandledExceptionLogger.getInstance();
        logger.addToTrace("instructions", "x = y");
        try {
            Integer.parseInt("x");
        } catch (NumberFormatException e) {
            logger.logException(e);
        }
        logger.logException(new IllegalStateException("later"));

        List<String> hits = hits();
        assertEquals(2, hits.size());
        String method = "exd=com.cyleno.AnalyticsTest::exceptionHitNamesOurFrameCarriesTheTraceOnceAndIsDroppedInDevelopmentBuilds#";
        assertTrue(hits.get(0), hits.get(0).contains(method));
        // Splitting with limit -1 gives exactly two pieces only when the trace text occurs once.
        assertEquals(2, hits.get(0).split("instructions: x = y", -1).length);
        // The trace added before the first exception must not appear in the next hit.
        assertFalse(hits.get(1), hits.get(1).contains("instructions:"));

        // A wrapped cause is unwrapped one level; without a frame of ours the top frame is named.
        Throwable cause = new IllegalStateException("boom");
        cause.setStackTrace(new StackTraceElement[]{new StackTraceElement("a.B", "run", "B.java", 12),
                new StackTraceElement("c.D", "call", "D.java", 3)});
        assertTrue(new HandledExceptionLogger.PiqExceptionParser().getDescription("t", new RuntimeException(cause))
                .startsWith("a.B::run#12 boom [t]\n"));

        // The private tracker is cleared by reflection before the development-mode check.
        Field tracker = Analytics.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        tracker.set(Analytics.getInstance(), null);
        BuildType.IS_DEVELOPMENT = true;
        try {
            logger.logException(new IllegalStateException("dry"));
        } finally {
            // The flag is restored before the tracker is fetched again.
            BuildType.IS_DEVELOPMENT = false;
            tracker.set(Analytics.getInstance(), null);
            Analytics.getInstance().getTracker();
        }
        // Still two, so the "dry" exception in the development build added no hit.
        assertEquals(2, hits().size());
    }
}
