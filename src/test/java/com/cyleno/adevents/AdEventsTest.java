/*
 * Tests the ad event queue from tracking to upload. Tracked events are counted per day and source
 * into lines giving the date, the source and four counts, and kept in the library's SQLite
 * database. Flush or the alarm broadcast posts them to the server, and a failed upload leaves them
 * queued for the next flush. The second test also checks that rows past an age limit, and sources
 * disabled by the slot's instructions, are left out. Each check polls the main looper until the
 * server's log shows the expected line.
 */
package com.cyleno.adevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.cyleno.TestSupport;
import com.cyleno.common.android.RemotePrefsFactory;
import com.cyleno.mediation.BannerView;
import com.cyleno.server.MediationServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    /**
     * Uses the same yyyy-MM-dd form as the date column of the uploaded event lines; the fixed US
     * locale keeps the digits plain whatever the device locale is.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    private TestSupport support;
    private MediationServer secondServer;

    @After
    public void stopServers() {
        support.server.stop();
        if (secondServer != null) {
            secondServer.stop();
        }
    }

    /**
     * Reads what is still queued through the library's own adapter: element 1 of the data string
     * holds the event lines, and a null result means the queue is empty.
     */
    private static String queued() {
        String[] data = new DbAdapter(RuntimeEnvironment.getApplication()).generateDataString();
        return data == null ? null : data[1];
    }

    @Test
    public void flushAndAlarmUploadOneLinePerDayAndSourceThenEmptyTheQueue() throws Exception {
        support = new TestSupport(null, null);
        Context context = RuntimeEnvironment.getApplication();
        AdEvents adEvents = AdEvents.getInstance();
        // One event of every type goes to src-a, then a second REQUEST, so src-a should read 2
        // requests and 1 in each other column, while src-b has only 1 request.
        for (AdEventType type : AdEventType.values()) {
            adEvents.track(type, "src-a");
        }
        adEvents.track(AdEventType.REQUEST, "src-a");
        adEvents.track(AdEventType.REQUEST, "src-b");

        adEvents.flush();

        // Waits only for the src-b line; the upload header and the src-a line are then checked in
        // the same log.
        TestSupport.runMainLooperUntil(() -> support.serverOutput().contains("src-b"));
        String output = support.serverOutput();
        long versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        // The upload header carries the account id from TestSupport plus the package name and
        // version code, which are read here through the package manager.
        assertTrue(output, output.contains("upload: aid=test-account pid=" + context.getPackageName() + " pv=" + versionCode));
        assertTrue(output, output.contains("event: " + TODAY + ",src-a,2,1,1,1"));
        assertTrue(output, output.contains("event: " + TODAY + ",src-b,1,0,0,0"));
        // The queue is emptied after a successful upload, so queued() is polled until it turns
        // null rather than read once.
        TestSupport.runMainLooperUntil(() -> queued() == null);
        assertNull(queued());

        adEvents.track(AdEventType.CLICK, "src-c");
        // The alarm broadcast alone, with no flush call, must trigger an upload; the CLICK shows
        // up in the fourth column.
        context.sendBroadcast(new Intent("com.cyleno.adevents.ALARM"));
        TestSupport.runMainLooperUntil(() -> support.serverOutput().contains("src-c"));
        assertTrue(support.serverOutput().contains("event: " + TODAY + ",src-c,0,0,0,1"));
    }

    @Test
    public void expiredAndDisabledSourcesAreDroppedAndFailedUploadsKeptForTheNextFlush() throws Exception {
        // These rows are written before TestSupport starts the library, so they are already in the
        // database when it starts.
        Context context = RuntimeEnvironment.getApplication();
        new DbAdapter(context).add(new AdEvent(AdEventType.FILL, "src-fresh", TODAY).serialize());
        // Opens the library's database file directly in order to set created_at, which
        // DbAdapter.add, taking only the serialized event, cannot set.
        SQLiteDatabase database = context.openOrCreateDatabase("adevents.db", Context.MODE_PRIVATE, null);
        for (int days : new int[]{4, 6}) {
            ContentValues values = new ContentValues();
            // Back-dates the row in milliseconds, so 4 days is 4 × 86,400,000 = 345,600,000 ms,
            // and 24L makes the product a long. The test expects the 4-day row kept and the 6-day
            // row dropped, so the age cutoff falls between them.
            values.put("created_at", System.currentTimeMillis() - days * 24L * 3600 * 1000);
            values.put("data", new AdEvent(AdEventType.FILL, "src-" + days + "days", TODAY).serialize());
            database.insert("events", null, values);
        }
        database.close();
        support = new TestSupport(null, null);
        // The disableAdEventCollectionFor rule arrives with the slot's instructions, which is why
        // a banner must load before the events are tracked.
        support.serve("adevents-rules", "disableAdEventCollectionFor = \"src-off\"",
                "com.cyleno.mediation.TestBannerProvider(\"false\")");
        BannerView bannerView = new BannerView(TestSupport.activity(), "adevents-rules");
        TestSupport.RecordingListener listener = new TestSupport.RecordingListener();
        bannerView.setAdListener(listener);
        bannerView.loadAd(TestSupport.activity());
        assertEquals("loaded ScoompaRemotelyConfiguredInterstitialProvider::TestBannerProvider", listener.awaitAnswer(1));
        // With the server down the next flush fails, and its rows must stay queued.
        support.server.stop();

        AdEvents.getInstance().track(AdEventType.REQUEST, "src-off");
        AdEvents.getInstance().track(AdEventType.REQUEST, "src-on");
        AdEvents.getInstance().flush();

        // The library logs a message starting with "Cannot post" when the upload fails, and that
        // message is the sign to inspect the queue.
        TestSupport.runMainLooperUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Cannot post")));
        String queued = String.valueOf(queued());
        // String.valueOf turns a null queue into "null", so the checks fail with a readable
        // message instead of throwing.
        assertTrue(queued, queued.contains(",src-on,1,0,0,0") && queued.contains("src-fresh") && queued.contains("src-4days"));
        // src-6days is too old and src-off is disabled, so neither one survives even a failed
        // flush.
        assertFalse(queued, queued.contains("src-6days") || queued.contains("src-off"));

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // A second server over the same folder, on a new port, brings the upload target back.
        secondServer = new MediationServer(0, support.folder, null, null, new PrintStream(output, true));
        secondServer.start();
        // This lookup returns the new URL for every key and ignores the default, so the next flush
        // posts there.
        RemotePrefsFactory.set((key, defaultValue) -> "http://127.0.0.1:" + secondServer.getPort());
        AdEvents.getInstance().flush();
        TestSupport.runMainLooperUntil(() -> output.toString().contains("src-on"));
        String uploaded = output.toString();
        // The retry uploads the rows that were kept: src-on's request, plus the FILL rows for
        // src-fresh and src-4days.
        assertTrue(uploaded, uploaded.contains("event: " + TODAY + ",src-on,1,0,0,0")
                && uploaded.contains(",src-fresh,0,1,0,0") && uploaded.contains(",src-4days,0,1,0,0"));
        assertFalse(uploaded, uploaded.contains("src-6days") || uploaded.contains("src-off"));
    }
}
