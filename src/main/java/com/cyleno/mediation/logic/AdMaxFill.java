package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the wrapped provider fill at most maxFills times per id in this process. Init args: id,
 * maxFills, provider. Once the limit is reached, loads fail at once with NO_FILL.
 */
public class AdMaxFill implements AdProvider, Proguard.KeepMethods {
    private static final String TAG = AdMaxFill.class.getSimpleName();

    /** Static and keyed by id, so counts are shared by every instance with the same id. */
    private static Map<String, Integer> fillCounts = new HashMap<String, Integer>();

    AdProvider provider;
    private String id;
    private int maxFills;
    private AdListener listener;

    /**
     * Installed on the wrapped provider. Counts fills and forwards every event to the caller's
     * listener.
     */
    private class ForwardingListener implements AdListener {
        @Override
        public void onLoaded(String loadedProviderName) {
            Log.logMethodStart();
            fillCounts.put(id, getFillCount() + 1);
            if (listener != null) {
                listener.onLoaded("AdMaxFill::" + loadedProviderName);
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

    @Override
    public void init(Object... initArgs) throws AdInitException {
        if (initArgs.length != 3) {
            throw new AdInitException("expected id, maxFills, provider but got " + initArgs.length + " arguments");
        }
        id = (String) initArgs[0];
        maxFills = Integer.parseInt((String) initArgs[1]);
        provider = (AdProvider) initArgs[2];
    }

    @Override
    public void load(Context context) {
        if (getFillCount() >= maxFills) {
            Log.d("max fills of " + maxFills + " reached for " + id);
            if (listener != null) {
                listener.onFailedToLoad(AdError.NO_FILL);
            }
        } else {
            provider.setListener(new ForwardingListener());
            provider.load(context);
        }
    }

    private int getFillCount() {
        Integer fillCount = fillCounts.get(id);
        return fillCount == null ? 0 : fillCount;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        provider.destroy();
    }
}
