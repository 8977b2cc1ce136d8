/*
 * Sends non-fatal exception reports to the Google Analytics tracker held by Analytics. Callers may
 * first attach key/value context with addToTrace. logException then builds a description through
 * PiqExceptionParser, appends the serialized context, sends it with setFatal(false) and clears the
 * context. The singleton's payload is shared by every caller, so pairs added anywhere are attached
 * to whichever exception is logged next.
 */
package com.cyleno.common.android;

import com.google.android.gms.analytics.ExceptionParser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyleno.CyleNo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that logs handled exceptions with a given trace.
 */
public class HandledExceptionLogger {
    private static final String TAG = HandledExceptionLogger.class.getSimpleName();

    private static HandledExceptionLogger instance;

    /**
     * Context pairs collected since the last logged exception; adding a repeated key keeps only
     * its latest value.
     */
    private Map<String, String> payload;

    private HandledExceptionLogger() {
        payload = new HashMap<String, String>();
    }

    public static HandledExceptionLogger getInstance() {
        if (instance == null) {
            instance = new HandledExceptionLogger();
        }
        return instance;
    }

    public void logException(Throwable t) {
        Tracker tracker = Analytics.getInstance().getTracker();
        String description = generateDescription(t);
        tracker.send(new HitBuilders.ExceptionBuilder().setDescription(description).setFatal(false).build());
        // Cleared after the send, so these pairs describe only this exception and are not carried
        // into the next report.
        payload.clear();
        Log.i("LOGGING REMOTE EXCEPTION: " + description);
    }

    public void log(String message) {
    }

    public void addToTrace(String key, String value) {
        payload.put(key, value);
    }

    private String generateDescription(Throwable t) {
        StringBuilder string = new StringBuilder();
        string.append(new PiqExceptionParser().getDescription(Thread.currentThread().getName(), t));

        // With no context pairs, the description is the parser output alone, with no trailing
        // newline.
        if (!payload.isEmpty()) {
            string.append("\n");
            string.append(SerializationUtil.serializeMap(payload));
        }

        return string.toString();
    }

    public static class PiqExceptionParser implements ExceptionParser {
        @Override
        public String getDescription(String threadName, Throwable throwable) {
            // Only one level of cause is unwrapped: for a RuntimeException wrapping an
            // IOException, the IOException's message and frames are reported.
            if (throwable.getCause() != null) {
                throwable = throwable.getCause();
            }
            String className = "N/A";
            String methodName = "N/A";
            int lineNumber = -1;
            String message = throwable.getMessage();
            String fullTrace = "";
            // A null thread name drops the bracketed part entirely.
            String threadInfo = (threadName == null) ? "" : ("[" + threadName + "]");
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();
            if (stackTraceElements != null && stackTraceElements.length > 0) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                throwable.printStackTrace(printWriter);
                fullTrace = stringWriter.toString();

                StackTraceElement ste = getBestStackTraceElement(throwable);
                if (ste != null) {
                    className = ste.getClassName();
                    methodName = ste.getMethodName();
                    lineNumber = ste.getLineNumber();
                }
            }

            // Yields e.g. "com.x.Foo::bar#42 boom [main]", then a newline and the full printed
            // trace; with no frames the first part stays "N/A::N/A#-1".
            return String.format("%s::%s#%d %s %s\n%s", className, methodName, lineNumber, message, threadInfo, fullTrace);

        }

        /**
         * Chooses the frame named in the summary line; it returns null only for an empty trace,
         * which getDescription already rules out before calling it.
         */
        protected StackTraceElement getBestStackTraceElement(Throwable throwable) {
            StackTraceElement[] stackTraceElements = throwable.getStackTrace();

            if (stackTraceElements == null || stackTraceElements.length == 0) {
                return null;
            }

            // The check is a prefix match, so frames from any subpackage of CyleNo's package
            // also count.
            String piqPackage = CyleNo.class.getPackage().getName();

            // prefer the first frame inside our own package
            for (StackTraceElement frame : stackTraceElements) {
                String className = frame.getClassName();
                if (className.startsWith(piqPackage)) {
                    return frame;
                }
            }

            // No frame comes from the library's package, so fall back to the top frame, where the
            // exception was thrown.
            return stackTraceElements[0];
        }
    }

}
