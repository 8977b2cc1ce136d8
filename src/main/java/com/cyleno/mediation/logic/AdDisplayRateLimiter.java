package com.cyleno.mediation.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

/**
 * Keeps at least minSecondsBetweenShows between shows for an id, across process restarts. Init
 * args: id, minSecondsBetweenShows, provider. It is the wrapped provider's listener and passes
 * every event on to the caller's listener; subclasses decide when to check and save show times.
 */
public class AdDisplayRateLimiter implements AdProvider, AdListener, Proguard.KeepMethods {
    private static final String TAG = AdDisplayRateLimiter.class.getSimpleName();
    private static final String SHARED_PREFS_FILE_NAME = "piqDisplayRateLimiter";
    private static final String KEY_LAST_SHOW_TIME_PREFIX = "lastShowTime_";

    AdProvider provider;
    AdListener listener;
    private String id;
    private long minSecondsBetweenShows;
    private Context context;

    @Override
    public void init(Object... initArgs) throws AdInitException {
        if (initArgs.length != 3) {
            throw new AdInitException("expected id, minSecondsBetweenShows, provider but got " + initArgs.length + " arguments");
        }
        id = (String) initArgs[0];
        minSecondsBetweenShows = Long.parseLong((String) initArgs[1]);
        provider = (AdProvider) initArgs[2];
    }

    void setContext(Context context) {
        this.context = context;
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /** True when no show time is saved for the id, or the last one is at least minSecondsBetweenShows ago. */
    boolean isUnderLimit() {
        long lastShowTime = getSharedPreferences().getLong(KEY_LAST_SHOW_TIME_PREFIX + id, 0);
        return lastShowTime == 0 || System.currentTimeMillis() - lastShowTime >= minSecondsBetweenShows * 1000;
    }

    void saveLastShowTime() {
        getSharedPreferences().edit().putLong(KEY_LAST_SHOW_TIME_PREFIX + id, System.currentTimeMillis()).apply();
    }

    @Override
    public void load(Context context) {
        provider.setListener(this);
        provider.load(context);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        provider.destroy();
    }

    @Override
    public void onLoaded(String loadedProviderName) {
        Log.logMethodStart();
        if (listener != null) {
            listener.onLoaded("AdDisplayRateLimiter::" + loadedProviderName);
        }
    }

    @Override
    public void onFailedToLoad(AdError adError) {
        Log.logMethodStart();
        if (listener != null) {
            listener.onFailedToLoad(adError);
        }
    }

    @Override
    public void onClicked() {
        Log.logMethodStart();
        if (listener != null) {
            listener.onClicked();
        }
    }

    @Override
    public void onDismissed() {
        Log.logMethodStart();
        if (listener != null) {
            listener.onDismissed();
        }
    }
}
