package com.cyleno;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cyleno.adevents.AdEvents;
import com.cyleno.adevents.AdEventsQueue;
import com.cyleno.common.android.RemotePrefsFactory;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.server.MediationServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the library the way a host app does, against the stand-in server on loopback. Each test
 * gets a new Robolectric application, so the library's singletons that keep a context are dropped
 * first.
 */
public class TestSupport {
    public final File folder;
    public final MediationServer server;
    private final ByteArrayOutputStream serverOutput = new ByteArrayOutputStream();

    public TestSupport(String country, Integer maxAgeSeconds) throws IOException {
        resetSingleton(Prefs.class);
        resetSingleton(AdEventsQueue.class);
        resetSingleton(AdEvents.class);
        folder = Files.createTempDirectory("mi").toFile();
        server = new MediationServer(0, folder, country, maxAgeSeconds, new PrintStream(serverOutput, true));
        server.start();
        final String baseUrl = "http://127.0.0.1:" + server.getPort();
        RemotePrefsFactory.set((key, defaultValue) ->
                "mediation_instuctions_base_server".equals(key) ? baseUrl : defaultValue);
        CyleNo.init(RuntimeEnvironment.getApplication(), "test-account");
    }

    /** Serves the slot's instructions: the magic line, then the given lines. */
    public void serve(String slotId, String... lines) throws IOException {
        String text = "#mediation-instructions v4\n" + String.join("\n", lines) + "\n";
        Files.write(new File(folder, slotId + ".mi").toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public String serverOutput() {
        return new String(serverOutput.toByteArray(), StandardCharsets.UTF_8);
    }

    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for 10 seconds at most. */
    public static void runMainLooperUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void resetSingleton(Class<?> type) {
        try {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records what a provider tells its listener, one entry a callback. */
    public static class RecordingListener implements AdListener {
        public final List<String> answers = new CopyOnWriteArrayList<>();

        @Override
        public void onLoaded(String providerName) {
            answers.add("loaded " + providerName);
        }

        @Override
        public void onFailedToLoad(AdError reason) {
            answers.add("failed " + reason);
        }

        @Override
        public void onClicked() {
            answers.add("clicked");
        }

        @Override
        public void onDismissed() {
            answers.add("dismissed");
        }

        /** Waits on the main looper for the given number of answers and returns the last one. */
        public String awaitAnswer(int count) {
            runMainLooperUntil(() -> answers.size() >= count);
            return answers.size() >= count ? answers.get(count - 1) : null;
        }
    }
}
