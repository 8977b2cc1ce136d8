package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.CyleNo;
import com.cyleno.common.android.Log;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * A/B split of users between providers. Each device always gets the same provider, picked by
 * weight from its device hash. Init args: weight, provider, weight, provider, ...
 */
public class AdTrafficSplitter extends ForwardingProvider {
    private static final String TAG = AdTrafficSplitter.class.getSimpleName();

    List<AdProvider> providers;
    /** The provider picked by the last load, null before the first load. */
    AdProvider currentProvider;
    private List<Integer> weights;
    private int totalWeight;

    @Override
    public void init(Object... initArgs) throws AdInitException {
        providers = new ArrayList<>();
        weights = new ArrayList<>();
        readWeightedProviders(initArgs, weights, providers);
        totalWeight = 0;
        for (int weight : weights) {
            totalWeight += weight;
        }
    }

    @Override
    public void load(Context context) {
        String deviceHash = CyleNo.getDeviceHash();
        if (deviceHash == null) {
            deviceHash = "";
        }
        // The same device hash always lands on the same point, so the same provider.
        int point = Math.floorMod(deviceHash.hashCode(), totalWeight);
        currentProvider = pickByCumulativeWeight(weights, providers, point);
        Log.d("picked provider " + providers.indexOf(currentProvider) + " for point " + point + " of " + totalWeight);
        loadForwarding(currentProvider, context, "AdTrafficSplitter");
    }

    @Override
    public void destroy() {
        for (AdProvider provider : providers) {
            provider.destroy();
        }
    }
}
