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
        if (initArgs.length == 0 || initArgs.length % 2 != 0) {
            throw new AdInitException("expected percent, provider pairs but got " + initArgs.length + " arguments");
        }
        providers = new ArrayList<>(initArgs.length / 2);
        percents = new ArrayList<>(initArgs.length / 2);
        for (int i = 0; i < initArgs.length; i += 2) {
            percents.add(Integer.parseInt((String) initArgs[i]));
            providers.add((AdProvider) initArgs[i + 1]);
        }
    }

    @Override
    public void load(Context context) {
        int draw = random.nextInt(100);
        currentProvider = null;
        int cumulativePercent = 0;
        for (int i = 0; i < providers.size(); i++) {
            cumulativePercent += percents.get(i);
            if (draw < cumulativePercent) {
                currentProvider = providers.get(i);
                break;
            }
        }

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
