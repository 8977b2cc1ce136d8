package com.cyleno.common.android;

/**
 * Each failure makes the caller wait the current interval, which then doubles up to the maximum.
 * A success clears the wait and puts the interval back to the initial one.
 */
public class ExponentialBackoff {
    private final long initialMillis;
    private final long maxMillis;
    private long currentMillis;
    private long nextTimeAllowed;

    public ExponentialBackoff(int initialSeconds, int maxSeconds) {
        this.initialMillis = initialSeconds * 1000L;
        this.maxMillis = maxSeconds * 1000L;
        this.currentMillis = initialMillis;
    }

    public synchronized boolean canExecute() {
        return System.currentTimeMillis() >= nextTimeAllowed;
    }

    /** @return epoch ms from which canExecute() is true again. */
    public synchronized long getNextTimeAllowed() {
        return nextTimeAllowed;
    }

    public synchronized void onFail() {
        nextTimeAllowed = System.currentTimeMillis() + currentMillis;
        currentMillis = Math.min(currentMillis * 2, maxMillis);
    }

    public synchronized void onSuccess() {
        nextTimeAllowed = 0;
        currentMillis = initialMillis;
    }
}
