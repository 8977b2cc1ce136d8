/*
 * Tests each logic wrapper in the mediation tree by parsing one instructions line and loading it
 * once or repeatedly. Each child provider fills or fails according to its parameter. Every wrapper
 * reports a fill as loaded with its own name prefixed, or refuses with NO_FILL. The checks cover
 * country filters, a display rate limit and a fill cap that keep their state under a given name, a
 * traffic split that sticks to one side, a display percentage and a waterfall.
 */
package com.cyleno.mediation.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.cyleno.Prefs;
import com.cyleno.TestSupport;
import com.cyleno.mediation.BannerProvider;
import com.cyleno.mediation.MediationInstructionsParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationLogicTest {
    private static final String LOGIC = "com.cyleno.mediation.logic.";
    /**
     * The parameter of TestBannerProvider decides the outcome: "false" fills and "true" fails, as
     * the waterfall test bears out.
     */
    private static final String FILLS = "com.cyleno.mediation.TestBannerProvider(\"false\")";
    private static final String FAILS = "com.cyleno.mediation.TestBannerProvider(\"true\")";
    private static final String NO_FILL = "failed NO_FILL";

    private TestSupport support;
    private Activity activity;

    @Before
    public void start() throws Exception {
        support = new TestSupport(null, null);
        activity = TestSupport.activity();
    }

    @After
    public void stopServer() {
        support.server.stop();
    }

    /**
     * The whole text is one line, so its provider is the parse result.
     */
    private static BannerProvider parse(String line) throws Exception {
        return (BannerProvider) new MediationInstructionsParser().parseInstructions("#mediation-instructions v4\n" + line);
    }

    /** Loads once and returns every answer the listener got, joined by "|". */
    private String load(BannerProvider provider) {
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        provider.setListener(listener);
        provider.load(activity);
        // The looper is not run, so these tests rely on the answers arriving during load itself.
        return String.join("|", listener.answers);
    }

    @Test
    public void includeCountriesLoadsOnlyForListedCountriesIgnoringCase() throws Exception {
        BannerProvider elsewhere = parse(LOGIC + "BannerIncludeCountries(\"US,GB\", " + FILLS + ")");
        // No country has been saved yet, which counts as not listed.
        assertEquals("unknown country", NO_FILL, load(elsewhere));
        Prefs.getInstance(activity).setCountryCode("FR");
        assertEquals(NO_FILL, load(elsewhere));

        Prefs.getInstance(activity).setCountryCode("GB");
        // The entry " gb" matches GB, so entries are compared after trimming and ignoring case.
        BannerProvider included = parse(LOGIC + "BannerIncludeCountries(\"US, gb\", " + FILLS + ")");
        assertEquals("loaded AdIncludeCountries::TestBannerProvider", load(included));
        // The child's view is made with the activity passed to load.
        assertSame(activity, included.getView().getContext());
    }

    @Test
    public void displayRateLimiterRefusesWithinMinSecondsAndCountsOnlyFills() throws Exception {
        // rl-shown names the stored show time, and 3600 seconds means a second load within the
        // hour is refused.
        BannerProvider limited = parse(LOGIC + "BannerDisplayRateLimiter(\"rl-shown\", \"3600\", " + FILLS + ")");
        assertEquals("loaded AdDisplayRateLimiter::TestBannerProvider", load(limited));
        assertEquals(NO_FILL, load(limited));

        // A failing child under rl-failed saves no show time, so a new limiter with the same name
        // still fills.
        assertEquals(NO_FILL, load(parse(LOGIC + "BannerDisplayRateLimiter(\"rl-failed\", \"3600\", " + FAILS + ")")));
        assertEquals("a failed load saves no show time", "loaded AdDisplayRateLimiter::TestBannerProvider",
                load(parse(LOGIC + "BannerDisplayRateLimiter(\"rl-failed\", \"3600\", " + FILLS + ")")));
    }

    @Test
    public void maxFillStopsAfterMaxFills() throws Exception {
        // At most 2 fills are allowed under mf-test, so the third load is refused.
        BannerProvider maxFill = parse(LOGIC + "BannerMaxFill(\"mf-test\", \"2\", " + FILLS + ")");
        assertEquals("loaded AdMaxFill::TestBannerProvider", load(maxFill));
        assertEquals("loaded AdMaxFill::TestBannerProvider", load(maxFill));
        assertEquals(NO_FILL, load(maxFill));
    }

    @Test
    public void trafficSplitterKeepsEachDeviceOnOneSide() throws Exception {
        // The two sides have equal weights of 1 and 1. Every load, and every new parse of the same
        // line, must land on the side the first load chose, so the choice is kept rather than
        // drawn per load.
        String line = LOGIC + "BannerTrafficSplitter(\"1\", " + FILLS + ", \"1\", " + FAILS + ")";
        BannerProvider splitter = parse(line);
        String first = load(splitter);
        for (int i = 0; i < 10; i++) {
            assertEquals(first, load(splitter));
            assertEquals(first, load(parse(line)));
        }

        // A weight of 0 gives the failing side no traffic, so every load fills.
        BannerProvider weighted = parse(LOGIC + "BannerTrafficSplitter(\"0\", " + FAILS + ", \"1\", " + FILLS + ")");
        assertEquals("loaded AdTrafficSplitter::TestBannerProvider", load(weighted));
    }

    @Test
    public void displayPercentShowsOnThePercentOfLoads() throws Exception {
        // At 0 percent no load shows and at 100 percent every load does; 20 rounds make a chance
        // pass unlikely.
        BannerProvider never = parse(LOGIC + "BannerDisplayPercent(\"0\", " + FILLS + ")");
        BannerProvider always = parse(LOGIC + "BannerDisplayPercent(\"100\", " + FILLS + ")");
        for (int i = 0; i < 20; i++) {
            assertEquals(NO_FILL, load(never));
            assertEquals("loaded AdDisplayPercent::TestBannerProvider", load(always));
        }
    }

    @Test
    public void waterfallFallsThroughFailingProviders() throws Exception {
        // The first child fails and the second fills, while in allFail both children fail and the
        // waterfall reports NO_FILL.
        BannerProvider fallsThrough = parse(LOGIC + "BannerWaterfall(" + FAILS + ", " + FILLS + ")");
        BannerProvider allFail = parse(LOGIC + "BannerWaterfall(" + FAILS + ", " + FAILS + ")");
        // Twice each: a finished pass, good or bad, must let the next load start over.
        for (int i = 0; i < 2; i++) {
            assertEquals("loaded BannerWaterfall::TestBannerProvider", load(fallsThrough));
            assertEquals(NO_FILL, load(allFail));
        }
    }
}
