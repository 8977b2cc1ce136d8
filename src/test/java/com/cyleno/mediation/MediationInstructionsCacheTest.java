/*
 * Tests the instructions cache, which fetches a URL and keeps a copy on disk. A copy still within
 * the server's max age is reused without a request. A stale copy is downloaded again, and it is
 * served from disk only when the server cannot be reached. Network responses carry headers and
 * disk responses do not, which is how the tests tell them apart. Content that fails validation is
 * returned but not saved.
 */
package com.cyleno.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cyleno.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediationInstructionsCacheTest {
    private TestSupport support;

    @After
    public void stopServer() {
        support.server.stop();
    }

    /**
     * Each call gets a new temporary directory, so every cache starts empty; content counts as
     * valid only if the parser's VERIFIER pattern matches all of it.
     */
    private MediationInstructionsCache cache() throws IOException {
        return new MediationInstructionsCache("http://127.0.0.1:" + support.server.getPort() + "/mi?slotId=S",
                Files.createTempDirectory("cache").toString(), 1024,
                content -> MediationInstructionsParser.VERIFIER.matcher(content).matches());
    }

    /**
     * Counts every GET /mi line in the server log; splitting with limit -1 keeps trailing pieces,
     * so n requests give n+1 pieces.
     */
    private int requests() {
        return support.serverOutput().split("GET /mi", -1).length - 1;
    }

    @Test
    public void freshCopyIsReusedWithoutARequest() throws Exception {
        // A 60-second max age keeps the first download fresh for the second get.
        support = new TestSupport("KR", 60);
        support.serve("S", "a = \"1\"");
        MediationInstructionsCache cache = cache();

        MediationInstructionsCache.Response first = cache.get();
        assertTrue(first.hasHeaders());
        // The country header carries the country that was given to the server.
        assertEquals(List.of("KR"), first.getHeader("X-piq-country"));
        assertTrue(first.isPassedValidation());
        MediationInstructionsCache.Response second = cache.get();
        assertFalse(second.hasHeaders());
        assertEquals(first.getContent(), second.getContent());
        assertEquals(1, requests());
    }

    @Test
    public void staleCopyIsDownloadedAgainAndServesOnlyWhenOffline() throws Exception {
        // With no max age, the saved copy is stale at once and each get goes to the server.
        support = new TestSupport(null, null);
        support.serve("S", "a = \"1\"");
        MediationInstructionsCache cache = cache();
        cache.get();
        support.serve("S", "a = \"2\"");

        MediationInstructionsCache.Response second = cache.get();
        assertTrue(second.hasHeaders());
        assertTrue(second.getContent().contains("\"2\""));
        assertEquals(2, requests());
        support.server.stop();
        // With the server stopped, the last saved copy is returned from disk, without headers.
        MediationInstructionsCache.Response offline = cache.get();
        assertFalse(offline.hasHeaders());
        assertEquals(second.getContent(), offline.getContent());
        cache.clearCache();
        // Once the cache is cleared there is neither a server nor a copy, so get throws.
        assertThrows(IOException.class, cache::get);
    }

    @Test
    public void invalidContentIsReturnedButNotSaved() throws Exception {
        support = new TestSupport("KR", 60);
        Files.writeString(new File(support.folder, "S.mi").toPath(), "no magic\n");
        MediationInstructionsCache cache = cache();

        MediationInstructionsCache.Response response = cache.get();
        assertEquals("no magic\n", response.getContent());
        // The content is still handed back, flagged as failing validation.
        assertFalse(response.isPassedValidation());
        support.server.stop();
        // Nothing was saved, so an offline get has nothing to fall back on.
        assertThrows(IOException.class, cache::get);
    }
}
