/*
 * Each call finds its tag by walking a fresh stack trace to the first frame outside this class and
 * keeping that frame's simple class name, so callers pass only a message. The development build
 * flag is read anew on every gated call. Assertions, like errors, are logged in every build.
 */
package com.cyleno.common.android;

/**
 * Writes through android.util.Log with the calling class as the tag. d, i and w print only in
 * development builds ({@link BuildType#IS_DEVELOPMENT}); e always prints.
 */
public class Log {

    public static boolean isIsLoggingEnabled() {
        return BuildType.IS_DEVELOPMENT;
    }

    public static void d(String message) {
        if (isIsLoggingEnabled()) {
            android.util.Log.d(callerTag(), message);
        }
    }

    public static void i(String message) {
        if (isIsLoggingEnabled()) {
            android.util.Log.i(callerTag(), message);
        }
    }

    public static void w(String message) {
        if (isIsLoggingEnabled()) {
            android.util.Log.w(callerTag(), message);
        }
    }

    public static void e(String message) {
        android.util.Log.e(callerTag(), message);
    }

    public static void e(String message, Throwable t) {
        android.util.Log.e(callerTag(), message, t);
    }

    public static void debugAssert(String message) {
        debugAssert(false, message);
    }

    /** Logs an error when the condition fails. */
    public static void debugAssert(boolean condition, String message) {
        if (!condition) {
            // A failed assertion is only logged at error level and never throws, so execution
            // carries on past it.
            android.util.Log.e(callerTag(), "ASSERTION FAILED: " + message);
        }
    }

    public static void logMethodStart() {
        logMethodStart(null);
    }

    public static void logMethodStart(String message) {
        if (isIsLoggingEnabled()) {
            // Only the method name comes from this frame; callerTag walks the stack a second time
            // for the tag.
            StackTraceElement caller = caller();
            android.util.Log.d(callerTag(), caller.getMethodName() + "()" + (message == null ? "" : " " + message));
        }
    }

    /** The first frame outside this class. */
    private static StackTraceElement caller() {
        // The first frames belong to caller, callerTag and the public Log method, so they are
        // skipped; overloads that call one another, such as debugAssert(message), are skipped too.
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            if (!element.getClassName().equals(Log.class.getName())) {
                return element;
            }
        }
        // Fallback for when no frame lies outside Log, such as an empty stack trace.
        return new StackTraceElement(Log.class.getName(), "unknown", null, -1);
    }

    private static String callerTag() {
        String className = caller().getClassName();
        // com.cyleno.adevents.DbAdapter gives DbAdapter; a nested class keeps its $ part, as
        // Outer$Inner.
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
