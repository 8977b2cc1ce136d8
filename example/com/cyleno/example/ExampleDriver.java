/*
 * Starts ExampleActivity under Robolectric and drives its main looper by hand in three polling
 * waits. The first waits until the banner listener records an answer, the second until a readable
 * ad event is stored, and the third, after AdEvents.flush, until the stored events read as empty.
 * It then prints whether the queue emptied, and a wait that runs out does not fail the test.
 */
package com.cyleno.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyleno.adevents.AdEvents;
import com.cyleno.adevents.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The smallest host: Robolectric starts the example Activity, the main looper runs until the
 * banner's listener answers, then the queued ad events are flushed to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleDriver {

    @Test
    public void run() throws InterruptedException {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        runMainLooperUntil(() -> ExampleActivity.answer != null);

        DbAdapter queue = new DbAdapter(RuntimeEnvironment.getApplication());
        // generateDataString stays null until at least one stored row can be read back as an
        // event.
        runMainLooperUntil(() -> queue.generateDataString() != null);
        AdEvents.getInstance().flush();
        runMainLooperUntil(() -> queue.generateDataString() == null);
        System.out.println("example: events queue " + (queue.generateDataString() == null ? "uploaded" : "kept"));
    }

    private static void runMainLooperUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // A 10000 ms deadline keeps a condition that never turns true from hanging the test; the
        // loop idles the main looper, then sleeps 50 ms before it checks again.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
