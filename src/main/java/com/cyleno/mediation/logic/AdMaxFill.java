package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Log;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the wrapped provider fill at most maxFills times per id in this process. Init args: id,
 * maxFills, provider. Once the limit is reached, loads fail at once with NO_FILL.
 */
public class AdMaxFill extends ForwardingProvider {
    private static final String TAG = AdMaxFill.class.getSimpleName();

    /** Static and keyed by id, so counts are shared by every instance with the same id. */
    private static Map<String, Integer> fillCounts = new HashMap<String, Integer>();

    AdProvider provider;
    private String id;
    private int maxFills;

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
            failToLoad(AdError.NO_FILL);
        } else {
            loadForwarding(provider, context, "AdMaxFill");
        }
    }

    @Override
    void onProviderLoaded() {
        fillCounts.put(id, getFillCount() + 1);
    }

    private int getFillCount() {
        Integer fillCount = fillCounts.get(id);
        return fillCount == null ? 0 : fillCount;
    }

    @Override
    public void destroy() {
        provider.destroy();
    }
}
