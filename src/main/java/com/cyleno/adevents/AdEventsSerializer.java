/*
 * Groups ad events by their day and slot ad source pair, counts request, fill, impression and
 * click events for each pair, and writes one CSV line per pair. An empty list gives null rather
 * than an empty string. Lines come out in HashMap iteration order, not input order. For example,
 * two REQUEST events and one FILL event sharing day d and source s give the line "d,s,2,1,0,0".
 */
package com.cyleno.adevents;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdEventsSerializer {

    public static String serialize(List<AdEvent> adEvents) {
        AggregatedAdEvents aggregatedAdEvents = new AggregatedAdEvents();
        for(AdEvent adEvent : adEvents) {
            aggregatedAdEvents.add(adEvent);
        }

        if(aggregatedAdEvents.aggregated.isEmpty()) {
            return null;
        }

        return aggregatedAdEvents.serialize();
    }

    static class AggregatedAdEvents {
        Map<AdEventKey, Metrics> aggregated;

        AggregatedAdEvents() {
            aggregated = new HashMap<AdEventKey, Metrics>();
        }

        void add(AdEvent adEvent) {
            AdEventKey key = AdEventKey.fromAdEvent(adEvent);
            Metrics metrics = aggregated.get(key);
            if(metrics == null) {
                metrics = new Metrics();
                aggregated.put(key, metrics);
            }
            // The event type must be one of the four keys seeded in Metrics; any other type makes
            // counters.get return null, and unboxing it throws a NullPointerException.
            metrics.increment(adEvent.getType());
        }

        String serialize() {
            StringBuilder ret = new StringBuilder();

            for (Map.Entry<AdEventKey, Metrics> e : aggregated.entrySet()) {
                String dayDate = e.getKey().dayDate;
                String slotAdSourceId = e.getKey().slotAdSourceId;

                // These unboxings cannot meet null because every Metrics seeds all four counters.
                int requests = e.getValue().counters.get(AdEventType.REQUEST);
                int fills = e.getValue().counters.get(AdEventType.FILL);
                int impressions = e.getValue().counters.get(AdEventType.IMPRESSION);
                int clicks = e.getValue().counters.get(AdEventType.CLICK);


                // One CSV row per day and slot ad source
                String row = String.format("%s,%s,%s,%s,%s,%s", dayDate, slotAdSourceId, requests, fills, impressions, clicks);

                ret.append(row).append("\n");
            }

            return ret.toString();
        }


        static class Metrics {
            Map<AdEventType, Integer> counters;

            Metrics() {
                // Every counter starts at zero so that increment and serialize can unbox without
                // null checks.
                counters = new EnumMap<AdEventType, Integer>(AdEventType.class);
                counters.put(AdEventType.REQUEST, 0);
                counters.put(AdEventType.FILL, 0);
                counters.put(AdEventType.IMPRESSION, 0);
                counters.put(AdEventType.CLICK, 0);
            }

            void increment(AdEventType adEventType) {
                int currentVal = counters.get(adEventType);
                counters.put(adEventType, currentVal + 1);
            }
        }
    }

    /**
     * Used as a HashMap key, so equals and hashCode must agree; both compare only the two strings.
     */
    static class AdEventKey {
        String dayDate;
        String slotAdSourceId;

        static AdEventKey fromAdEvent(AdEvent adEvent) {
            AdEventKey ret = new AdEventKey();
            ret.dayDate = adEvent.getDayDate();
            ret.slotAdSourceId = adEvent.getSlotAdSourceId();
            return ret;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AdEventKey that = (AdEventKey) o;

            // Both fields must be non-null, because equals and hashCode call methods on them
            // directly.
            if (!dayDate.equals(that.dayDate)) return false;
            if (!slotAdSourceId.equals(that.slotAdSourceId)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = dayDate.hashCode();
            // Combines the two string hashes with the usual multiplier 31, so that (a, b) and (b,
            // a) usually hash differently.
            result = 31 * result + slotAdSourceId.hashCode();
            return result;
        }
    }
}
