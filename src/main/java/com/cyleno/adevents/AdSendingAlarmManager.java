package com.cyleno.adevents;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.Log;

public class AdSendingAlarmManager {
    private static final String TAG = AdSendingAlarmManager.class.getSimpleName();
    private static final String ALARM_INTENT_NAME = "com.cyleno.adevents.ALARM";

    /**
     * 1 × 60 × 1000 = 60,000 ms or 60 × 60 × 1000 = 3,600,000 ms. This is fixed once when the
     * class loads.
     */
    private static final long ALARM_INTERVAL_MS = DebugSettings.isAdEventsFrequentAlarm() ? 1L * 60L * 1000L :
            60L * 60L * 1000L; // 1 minute in debug mode, 60 minutes in prod

    private static final long ALARM_FIRST_DELAY = DebugSettings.isAdEventsFrequentAlarm() ? 1L * 60L * 1000L :
            60 * 60 * 1000L; // 1 minute in debug mode, 60 minutes in prod

    /**
     * Each call registers another receiver on this context. Every registered receiver flushes on
     * each alarm broadcast.
     */
    static void startRepeatingAlarm(Context context) {
        context.registerReceiver(new AlarmReceiver(), new IntentFilter(ALARM_INTENT_NAME));

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(ALARM_INTENT_NAME), 0);

        long firstTime = System.currentTimeMillis();

        // Schedule the alarm!
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC is wall-clock time and does not wake the device. Inexact repeating lets the system
        // shift delivery.
        firstTime+=ALARM_FIRST_DELAY;
        am.setInexactRepeating(AlarmManager.RTC, firstTime,
                ALARM_INTERVAL_MS, pIntent);
        Log.d("Setting up repeating alarm starting: " + firstTime + " and every: " + ALARM_INTERVAL_MS);
    }


    public static class AlarmReceiver extends BroadcastReceiver {

        // Triggered periodically by the alarm; flushes the queued events to the server
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Got intent: " + intent + " flushing events to server.");
            // Init comes first, because the receiver can run before anything else in the process
            // has initialised AdEvents.
            AdEvents.init(context);
            AdEvents.getInstance().flush();
        }
    }

}
