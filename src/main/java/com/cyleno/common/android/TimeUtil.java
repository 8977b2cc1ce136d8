package com.cyleno.common.android;

import java.util.Locale;

public class TimeUtil {
    /** For example 3723000 ms gives "1h 2m 3s". */
    public static String humanReadableDuration(Locale locale, long millis) {
        long seconds = Math.max(0, millis) / 1000;
        return String.format(locale, "%dh %dm %ds", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
