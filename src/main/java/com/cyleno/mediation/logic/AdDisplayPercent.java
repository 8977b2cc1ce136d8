package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Log;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Shows each provider on the given percent of loads. Init args: percent, provider, percent,
 * provider, ... Loads that fall past the sum of the percents fail at once with NO_FILL.
 */
public class AdDisplayPercent extends ForwardingProvider {
    private static final String TAG = AdDisplayPercent.class.getSimpleName();

    private static final Random random = new Random();

    List<AdProvider> providers;
    /** The provider picked by the last load, null before the first load and after a load that showed none. */
    AdProvider currentProvider;
    private List<Integer> percents;

    @Override
    public void init(Object... initArgs) throws AdInitException {
        providers = new ArrayList<>();
        percents = new ArrayList<>();
        readWeightedProviders(initArgs, percents, providers);
    }

    @Override
    public void load(Context context) {
        int draw = random.nextInt(100);
        currentProvider = pickByCumulativeWeight(percents, providers, draw);

        if (currentProvider == null) {
            Log.d("draw " + draw + " is past the percents, not showing");
            failToLoad(AdError.NO_FILL);
        } else {
            loadForwarding(currentProvider, context, "AdDisplayPercent");
        }
    }

    @Override
    public void destroy() {
        for (AdProvider provider : providers) {
            provider.destroy();
        }
    }
}
