/*
 * Checks end to end that a banner load after the library is started fetches its slot's
 * instructions from the local server. The request query must carry the slot id, the v4 version
 * marker and the account id given at start.
 */
package com.cyleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyleno.mediation.BannerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CyleNoTest {
    /**
     * Each test creates this itself, since the constructor takes per-test server options; the
     * server it starts is stopped after the test.
     */
    private TestSupport support;

    @After
    public void stopServer() {
        support.server.stop();
    }

    @Test
    public void startedLibrarySendsTheAccountIdWithTheInstructionsRequest() throws Exception {
        support = new TestSupport(null, null);
        support.serve("start", "com.cyleno.mediation.TestBannerProvider(\"false\")");
        BannerView bannerView = new BannerView(TestSupport.activity(), "start");
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        bannerView.setAdListener(listener);

        bannerView.loadAd(TestSupport.activity());

        assertEquals("loaded ScoompaRemotelyConfiguredInterstitialProvider::TestBannerProvider", listener.awaitAnswer(1));
        // The request line is found in the server's log, and passing the log as the message prints
        // all of it when the check fails.
        assertTrue(support.serverOutput(), support.serverOutput().contains("GET /mi?slotId=start&mivc=v4") );
        assertTrue(support.serverOutput().contains("&aid=test-account"));
    }
}
