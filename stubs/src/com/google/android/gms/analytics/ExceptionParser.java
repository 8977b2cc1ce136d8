// Stand-in for the Google Analytics SDK (an analytics service that can't be had here).
// Only the members the library calls.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable t);
}
