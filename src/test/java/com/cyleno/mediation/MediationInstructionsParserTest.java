/*
 * Tests the instructions parser. Text must open with the v4 magic line, followed by assignments of
 * strings or providers and a final provider expression, which the parser builds into working
 * objects by class name. The tests check that missing or wrong magic is flagged as such and is
 * also rejected by the VERIFIER pattern. Other faults must be plain syntax errors, and a provider
 * whose init rejects its arguments must raise AdInitException.
 */
package com.cyleno.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyleno.TestSupport;
import com.cyleno.mediation.logic.BannerWaterfall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationInstructionsParserTest {
    private static final String MAGIC = "#mediation-instructions v4\n";

    @Test
    public void parsesAssignmentsNamesAndNestedProvidersIntoAWorkingTree() throws Exception {
        MediationInstructionsParser parser = new MediationInstructionsParser();
        // Blank lines, whitespace-only lines and a CRLF ending are accepted. Each assignment goes
        // into the parser's memory, and the last line, which refers to fallback by name, is the
        // returned result.
        Object result = parser.parseInstructions(MAGIC + "bannerRefreshRateSeconds = \"30\"\n\n  \n"
                + "fallback = com.cyleno.mediation.TestBannerProvider(\"false\")\r\n"
                + "com.cyleno.mediation.logic.BannerWaterfall(com.cyleno.mediation.TestBannerProvider(\"true\"), fallback)\n");

        assertEquals("30", parser.getMemory().get("bannerRefreshRateSeconds"));
        assertTrue(parser.getMemory().get("fallback") instanceof TestBannerProvider);
        BannerWaterfall waterfall = (BannerWaterfall) result;
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        waterfall.setListener(listener);
        waterfall.load(TestSupport.activity());
        // The first child fails, so the waterfall falls through to fallback and reports through
        // it.
        assertEquals("loaded BannerWaterfall::TestBannerProvider", listener.awaitAnswer(1));
    }

    @Test
    public void textWithoutTheMagicIsRejectedAsSuch() {
        // The three texts are one with no magic at all, one with the magic not on the first line,
        // and one with the v3 marker.
        for (String text : new String[] {"a = \"1\"\n", "\n" + MAGIC + "a = \"1\"\n", "#mediation-instructions v3\na = \"1\"\n"}) {
            MediationInstructionsSyntaxException e = assertThrows(MediationInstructionsSyntaxException.class,
                    () -> new MediationInstructionsParser().parseInstructions(text));
            assertTrue(text, e.isErrorNoMagic());
            // The VERIFIER pattern rejects the same texts.
            assertFalse(text, MediationInstructionsParser.VERIFIER.matcher(text).matches());
        }
    }

    @Test
    public void syntaxFaultsAreNotMagicErrors() {
        // Each body follows a valid magic line: an unquoted value, an unclosed string, a class
        // that is not a provider, an unknown class, trailing text, an unclosed call, and an empty
        // body.
        for (String body : new String[] {"a = missing", "a = \"open", "java.lang.String()", "com.cyleno.NoSuchProvider()",
                "a = \"1\" junk", "com.cyleno.mediation.TestBannerProvider(\"true\"", ""}) {
            MediationInstructionsSyntaxException e = assertThrows(MediationInstructionsSyntaxException.class,
                    () -> new MediationInstructionsParser().parseInstructions(MAGIC + body + "\n"));
            assertFalse(body, e.isErrorNoMagic());
        }
        // This passes one argument where the AdMob banner takes two; the provider's init rejects
        // it, which surfaces as AdInitException rather than as a syntax error.
        assertThrows(AdInitException.class, () -> new MediationInstructionsParser()
                .parseInstructions(MAGIC + "com.cyleno.providers.admob.AdmobBannerProvider(\"only-one\")"));
    }
}
