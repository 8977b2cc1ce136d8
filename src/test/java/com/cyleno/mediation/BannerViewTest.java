/*
 * Tests BannerView along the full path: instructions served by the local server are parsed into a
 * provider tree, loaded into the view and reported to one shared RecordingListener. It covers a
 * waterfall falling through to a network ad, click and destroy handling, reloads after the
 * configured refresh rate, and loads while ads are disabled. It also checks how bad instructions
 * fail the load: text missing the magic line is requested again, while a syntax error stops
 * further requests. Request counts come from the server's log.
 */
package com.cyleno.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyleno.AdsSettings;
import com.cyleno.Prefs;
import com.cyleno.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {
    private TestSupport support;
    /**
     * There is one listener per test instance, and answers accumulate across every load in a test,
     * so awaitAnswer takes the running count.
     */
    private final TestSupport.RecordingListener listener = new TestSupport.RecordingListener();

    @After
    public void stopServer() {
        support.server.stop();
        // Ads are turned back on because the refresh test turns them off.
        AdsSettings.setAdsEnabled(true);
    }

    /**
     * The view is set as the activity's content before loading, so it is attached when the ad
     * arrives.
     */
    private BannerView load(Activity activity, String slotId) {
        BannerView bannerView = new BannerView(activity, slotId);
        bannerView.setAdListener(listener);
        activity.setContentView(bannerView);
        bannerView.loadAd(activity);
        return bannerView;
    }

    private int requests(String slotId) {
        // Counts this slot's instruction requests in the server log. Splitting with limit -1 keeps
        // trailing pieces, so n matches give n+1 pieces: two requests give 3 pieces and a result
        // of 2. The ? is escaped because split takes a regex.
        return support.serverOutput().split("GET /mi\\?slotId=" + slotId + "&", -1).length - 1;
    }

    @Test
    public void showsTheNetworkAdThatWinsTheWaterfall() throws Exception {
        // KR is the country the server reports, and the library saves it in Prefs.
        support = new TestSupport("KR", null);
        // The named admob line defines a provider that the waterfall line reuses; the waterfall's
        // first child fails, so the AdMob banner wins.
        support.serve("waterfall", "admob = com.cyleno.providers.admob.AdmobBannerProvider(\"waterfall-admob\", \"ca-app-pub-1/2\")",
                "com.cyleno.mediation.logic.BannerWaterfall(com.cyleno.mediation.TestBannerProvider(\"true\"), admob)");
        Activity activity = TestSupport.activity();
        BannerView bannerView = load(activity, "waterfall");

        assertEquals("loaded ScoompaRemotelyConfiguredInterstitialProvider::BannerWaterfall::AdmobBannerProvider",
                listener.awaitAnswer(1));
        // The winning network's AdView becomes the view's first child.
        assertTrue(bannerView.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertEquals("KR", Prefs.getInstance(activity).getCountryCode());
        bannerView.getChildAt(0).performClick();
        assertEquals("clicked", listener.awaitAnswer(2));

        // destroy reaches the network provider, which drops its listener
        bannerView.destroy();
        bannerView.getChildAt(0).performClick();
        // Runs any posted callbacks, so a click that did reach the listener would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listener.answers.size());
    }

    @Test
    public void reloadsAfterTheRefreshRateAndLoadsNothingWhileAdsAreDisabled() throws Exception {
        support = new TestSupport(null, null);
        support.serve("refresh", "bannerRefreshRateSeconds = \"30\"", "com.cyleno.mediation.TestBannerProvider(\"false\")");
        load(TestSupport.activity(), "refresh");
        listener.awaitAnswer(1);

        // Advances the main looper's clock by the 30-second refresh rate, which fires the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("loaded ScoompaRemotelyConfiguredInterstitialProvider::TestBannerProvider", listener.awaitAnswer(2));
        // The reload fetched the instructions again, hence two requests.
        assertEquals(2, requests("refresh"));

        AdsSettings.setAdsEnabled(false);
        load(TestSupport.activity(), "refresh");
        // Gives any background fetch time to reach the server before the counts are checked; both
        // counts must stay at 2.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, requests("refresh"));
        assertEquals(2, listener.answers.size());
    }

    @Test
    public void badInstructionsFailTheLoadAndOnlySyntaxErrorsBackOff() throws Exception {
        // The server is given a 60-second max age here.
        support = new TestSupport(null, 60);
        Files.write(new File(support.folder, "nomagic.mi").toPath(), "no magic here\n".getBytes());
        load(TestSupport.activity(), "nomagic");
        assertEquals("failed UNKNOWN", listener.awaitAnswer(1));
        load(TestSupport.activity(), "nomagic");
        assertEquals("failed UNKNOWN", listener.awaitAnswer(2));
        // Text without the magic line is requested again on the next load.
        assertEquals(2, requests("nomagic"));

        // The missing closing parenthesis makes a syntax error.
        support.serve("syntax", "com.cyleno.mediation.TestBannerProvider(\"false\"");
        Activity activity = TestSupport.activity();
        load(activity, "syntax");
        assertEquals("failed UNKNOWN", listener.awaitAnswer(3));
        File cacheDirectory = new File(activity.getCacheDir(), "piq/mediation_instructions");
        // The invalid text was not saved to the instructions cache directory.
        assertEquals(0, cacheDirectory.list().length);
        load(activity, "syntax");
        assertEquals("failed UNKNOWN", listener.awaitAnswer(4));
        // The second load of the syntax slot made no request, so after a syntax error the load
        // fails without asking the server again.
        assertEquals(1, requests("syntax"));
    }
}
