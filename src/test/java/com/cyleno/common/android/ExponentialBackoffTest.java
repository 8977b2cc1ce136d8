/*
 * Checks the backoff timing with a 5-second start and a 12-second cap. Each failure blocks
 * execution and doubles the wait up to the cap, and a success unblocks it and restarts the wait
 * from 5 seconds.
 */
package com.cyleno.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExponentialBackoffTest {

    private static long waitMillis(ExponentialBackoff backoff) {
        return backoff.getNextTimeAllowed() - System.currentTimeMillis();
    }

    @Test
    public void eachFailureDoublesTheWaitUpToTheMaximumAndSuccessResetsIt() {
        ExponentialBackoff backoff = new ExponentialBackoff(5, 12);
        assertTrue(backoff.canExecute());

        // 5 s doubles to 10 s, the next doubling to 20 s is cut to the 12 s cap, and the wait
        // stays there; 200 ms of slack covers the time between calls.
        long[] expectedWaits = {5000, 10000, 12000, 12000};
        for (long expected : expectedWaits) {
            backoff.onFail();
            assertFalse(backoff.canExecute());
            assertEquals(expected, waitMillis(backoff), 200);
        }

        backoff.onSuccess();
        assertTrue(backoff.canExecute());
        backoff.onFail();
        assertEquals(5000, waitMillis(backoff), 200);
    }
}
