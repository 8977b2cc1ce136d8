/*
 * Tests each ad network provider directly, without instructions. Each provider is given a slot ad
 * source id and an ad unit id, a RecordingListener is set, and the test loads and waits for the
 * first answer. Banners must load, report a click and count events; interstitials must load, show,
 * report dismissal and count events, each checked in the server log after a flush. It also checks
 * how each SDK's error codes map to AdError, the Facebook placement and throttling rules, and that
 * reloading a banner destroys its old view.
 */
package com.cyleno.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cyleno.TestSupport;
import com.cyleno.TestSupport.RecordingListener;
import com.cyleno.adevents.AdEvents;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdProvider;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.InterstitialProvider;
import com.cyleno.providers.admob.AdmobBannerProvider;
import com.cyleno.providers.admob.AdmobHelper;
import com.cyleno.providers.admob.AdmobInterstitialProvider;
import com.cyleno.providers.amazon.AmazonBannerProvider;
import com.cyleno.providers.amazon.AmazonHelper;
import com.cyleno.providers.amazon.AmazonInterstitialProvider;
import com.cyleno.providers.facebook.FacebookBannerProvider;
import com.cyleno.providers.facebook.FacebookHelper;
import com.cyleno.providers.facebook.FacebookInterstitialProvider;
import com.google.android.gms.ads.AdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private TestSupport support;
    private Activity activity;

    @Before
    public void startLibrary() throws Exception {
        support = new TestSupport(null, null);
        activity = TestSupport.activity();
    }

    @After
    public void stopServer() {
        support.server.stop();
    }

    @Test
    public void admobBannerFillsAndCountsEvents() throws Exception {
        // Each network uses its own source id, so its event line in the server log is separate
        // from the others.
        checkBanner(new AdmobBannerProvider(), "AdmobBannerProvider", "admob-banner");
    }

    @Test
    public void amazonBannerFillsAndCountsEvents() throws Exception {
        checkBanner(new AmazonBannerProvider(), "AmazonBannerProvider", "amazon-banner");
    }

    @Test
    public void facebookBannerFillsAndCountsEvents() throws Exception {
        checkBanner(new FacebookBannerProvider(), "FacebookBannerProvider", "facebook-banner");
    }

    @Test
    public void admobInterstitialFillsAndCountsEvents() throws Exception {
        checkInterstitial(new AdmobInterstitialProvider(), "AdmobInterstitialProvider", "admob-interstitial");
    }

    @Test
    public void amazonInterstitialFillsAndCountsEvents() throws Exception {
        checkInterstitial(new AmazonInterstitialProvider(), "AmazonInterstitialProvider", "amazon-interstitial");
    }

    @Test
    public void facebookInterstitialFillsAndCountsEvents() throws Exception {
        checkInterstitial(new FacebookInterstitialProvider(), "FacebookInterstitialProvider", "facebook-interstitial");
    }

    @Test
    public void sdkErrorsMapToAdErrors() throws Exception {
        // Known AdMob codes map one to one, and any other code, such as 99, falls back to UNKNOWN.
        assertEquals(AdError.INTERNAL_ERROR, AdmobHelper.convertAdmobErrorCodeToAdError(AdRequest.ERROR_CODE_INTERNAL_ERROR));
        assertEquals(AdError.INVALID_REQUEST, AdmobHelper.convertAdmobErrorCodeToAdError(AdRequest.ERROR_CODE_INVALID_REQUEST));
        assertEquals(AdError.NETWORK_ERROR, AdmobHelper.convertAdmobErrorCodeToAdError(AdRequest.ERROR_CODE_NETWORK_ERROR));
        assertEquals(AdError.NO_FILL, AdmobHelper.convertAdmobErrorCodeToAdError(AdRequest.ERROR_CODE_NO_FILL));
        assertEquals(AdError.UNKNOWN, AdmobHelper.convertAdmobErrorCodeToAdError(99));

        assertEquals(AdError.INTERNAL_ERROR, amazon(com.amazon.device.ads.AdError.ErrorCode.INTERNAL_ERROR));
        assertEquals(AdError.INVALID_REQUEST, amazon(com.amazon.device.ads.AdError.ErrorCode.REQUEST_ERROR));
        assertEquals(AdError.NETWORK_ERROR, amazon(com.amazon.device.ads.AdError.ErrorCode.NETWORK_ERROR));
        assertEquals(AdError.NO_FILL, amazon(com.amazon.device.ads.AdError.ErrorCode.NO_FILL));
        // A null Amazon error code also maps to UNKNOWN.
        assertEquals(AdError.UNKNOWN, amazon(null));

        assertEquals(AdError.INTERNAL_ERROR, FacebookHelper.convertFacebookErrorToPiqError(com.facebook.ads.AdError.INTERNAL_ERROR));
        assertEquals(AdError.NO_FILL, FacebookHelper.convertFacebookErrorToPiqError(com.facebook.ads.AdError.NO_FILL));
        assertEquals(AdError.NETWORK_ERROR, FacebookHelper.convertFacebookErrorToPiqError(com.facebook.ads.AdError.NETWORK_ERROR));
        assertEquals(AdError.SERVER_ERROR, FacebookHelper.convertFacebookErrorToPiqError(com.facebook.ads.AdError.SERVER_ERROR));
        // INVALID_PLACEMENT_ID has no match of its own and maps to UNKNOWN.
        assertEquals(AdError.UNKNOWN, FacebookHelper.convertFacebookErrorToPiqError(com.facebook.ads.AdError.INVALID_PLACEMENT_ID));

        // Empty ids: each SDK's invalid-request error reaches the listener mapped.
        assertEquals("failed INVALID_REQUEST", load(new AdmobBannerProvider(), new RecordingListener(), "admob-empty", ""));
        assertEquals("failed INVALID_REQUEST", load(new AmazonBannerProvider(), new RecordingListener(), "amazon-empty", ""));
        // The Facebook banner's failure for an empty id reaches the listener as UNKNOWN, not as
        // INVALID_REQUEST.
        assertEquals("failed UNKNOWN", load(new FacebookBannerProvider(), new RecordingListener(), "facebook-empty", ""));
    }

    @Test
    public void facebookBannerTakesActivityPlacementAndInterstitialThrottlesPerSlot() throws Exception {
        // The default placement is empty, so only the Activity's placement can fill.
        assertEquals("loaded FacebookBannerProvider", load(new FacebookBannerProvider(), new RecordingListener(),
                "facebook-activity", "", "Activity", "placement-for-activity"));
        // The Activity key without a placement after it leaves the parameters unpaired, and init
        // throws.
        assertThrows(AdInitException.class, () -> new FacebookBannerProvider().init("facebook-activity", "", "Activity"));

        RecordingListener listener = new RecordingListener();
        FacebookInterstitialProvider provider = new FacebookInterstitialProvider();
        // The first load of throttled-slot reports loaded.
        assertEquals("loaded FacebookInterstitialProvider", load(provider, listener, "facebook-throttle", "throttled-slot"));
        // A second load before showing reports loaded again, since the ad has not been used yet.
        provider.load(activity);
        assertEquals("[loaded FacebookInterstitialProvider, loaded FacebookInterstitialProvider]", listener.answers.toString());
        // Once shown, the ad is used up: a throttled load fails instead of reporting it loaded.
        assertTrue(provider.showInterstitial(activity));
        provider.load(activity);
        // The throttled load fails as INVALID_REQUEST.
        assertEquals("failed INVALID_REQUEST", listener.awaitAnswer(3));
        RecordingListener otherListener = new RecordingListener();
        FacebookInterstitialProvider other = new FacebookInterstitialProvider();
        // A new provider on the same slot is throttled too, so the throttle is kept per slot and
        // not per provider object.
        other.init("facebook-throttle", "throttled-slot");
        other.setListener(otherListener);
        other.load(activity);
        assertEquals("[failed INVALID_REQUEST]", otherListener.answers.toString());
        // The source's line reads 1,1,1,0: the repeat and throttled loads add nothing to the first
        // three counts, and there is no click.
        assertEvents("facebook-throttle", "1,1,1,0");
    }

    @Test
    public void bannerReloadDestroysThePreviousView() throws Exception {
        // The same check runs for all three banner types, each with a fresh listener.
        for (BannerProvider provider : new BannerProvider[] {
                new AdmobBannerProvider(), new AmazonBannerProvider(), new FacebookBannerProvider()}) {
            RecordingListener listener = new RecordingListener();
            load(provider, listener, "reload", "id-reload");
            View previousView = provider.getView();
            provider.load(activity);
            // The reload's answer is the second one.
            listener.awaitAnswer(2);
            // A destroyed view gives no more clicks.
            previousView.performClick();
            // There are still two answers, because the click on the old view reached no listener.
            assertEquals(provider.getClass().getSimpleName(), 2, listener.answers.size());
        }
    }

    /**
     * Wraps the code in an SDK error with a fixed message before mapping it.
     */
    private static AdError amazon(com.amazon.device.ads.AdError.ErrorCode code) {
        return AmazonHelper.convertAmazonErrorToPiqError(new com.amazon.device.ads.AdError(code, "error"));
    }

    /**
     * The parameters go straight to init, which runs before the listener is set and the load
     * starts; returns the first answer, or null if none came within 10 seconds.
     */
    private String load(AdProvider provider, RecordingListener listener, Object... params) throws AdInitException {
        provider.init(params);
        provider.setListener(listener);
        provider.load(activity);
        return listener.awaitAnswer(1);
    }

    /**
     * Expects a line of 1,1,1,1, with the click from performClick counted in the fourth column.
     */
    private void checkBanner(BannerProvider provider, String name, String slotAdSourceId) throws Exception {
        RecordingListener listener = new RecordingListener();
        assertEquals("loaded " + name, load(provider, listener, slotAdSourceId, "id-" + slotAdSourceId));
        provider.getView().performClick();
        assertEquals("clicked", listener.awaitAnswer(2));
        assertEvents(slotAdSourceId, "1,1,1,1");
    }

    /** The stand-ins give no interstitial click, so clicks stay 0. */
    private void checkInterstitial(InterstitialProvider provider, String name, String slotAdSourceId) throws Exception {
        RecordingListener listener = new RecordingListener();
        assertEquals("loaded " + name, load(provider, listener, slotAdSourceId, "id-" + slotAdSourceId));
        // Showing must succeed and lead to a dismissed answer.
        assertTrue(provider.showInterstitial(activity));
        assertEquals("dismissed", listener.awaitAnswer(2));
        assertEvents(slotAdSourceId, "1,1,1,0");
    }

    /**
     * Flushes the queue to the server and waits up to 10 seconds for the exact day line; the final
     * assert prints the whole log on failure.
     */
    private void assertEvents(String slotAdSourceId, String counts) {
        AdEvents.getInstance().flush();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The line is the date, the source, and then the four counts given.
        String line = "event: " + day + "," + slotAdSourceId + "," + counts;
        TestSupport.runMainLooperUntil(() -> support.serverOutput().contains(line));
        assertTrue(support.serverOutput(), support.serverOutput().contains(line));
    }
}
