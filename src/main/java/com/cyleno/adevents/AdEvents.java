package com.cyleno.adevents;

import android.content.Context;

import com.cyleno.common.android.Log;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of ad event collection. Events are put on the {@link AdEventsQueue}, which stores
 * them and posts them to the server on flush().
 */
public class AdEvents {
    private static final String TAG = AdEvents.class.getSimpleName();
    private static AdEvents instance = null;

    private final AdEventsQueue adEventsQueue;

    /**
     * Filled from the mediation instructions on a background thread, read on the threads that
     * track events.
     */
    private final Set<String> disabledSlotAdSourceIds =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private AdEvents(AdEventsQueue adEventsQueue) {
        this.adEventsQueue = adEventsQueue;
    }

    /**
     * Not synchronized. Only the first call makes the instance and starts the repeating alarm;
     * later calls (one on every alarm) do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            Context applicationContext = context.getApplicationContext();
            instance = new AdEvents(AdEventsQueue.getInstance(applicationContext));
            AdSendingAlarmManager.startRepeatingAlarm(applicationContext);
        }
    }

    public static AdEvents getInstance() {
        return instance;
    }

    /** Queues one event for today's local date, unless collection is disabled for the id. */
    public void track(AdEventType type, String slotAdSourceId) {
        if (disabledSlotAdSourceIds.contains(slotAdSourceId)) {
            Log.d("AdEvents collection disabled for " + slotAdSourceId + ", not tracking " + type);
            return;
        }
        String dayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        adEventsQueue.put(new AdEvent(type, slotAdSourceId, dayDate));
    }

    /** Adds to the ids already disabled; nothing enables them again in this process. */
    public void disableCollection(String[] slotAdSourceIds) {
        Collections.addAll(disabledSlotAdSourceIds, slotAdSourceIds);
    }

    /** Asks the queue to post the stored events to the server. Returns at once. */
    public void flush() {
        adEventsQueue.postToServer();
    }
}
