package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

import java.util.List;

/**
 * Base of the rules that load one provider of theirs: keeps the caller's listener and passes on the
 * loaded provider's events to it. The listener field is read when each event fires, so a later
 * setListener still takes effect.
 */
abstract class ForwardingProvider implements AdProvider, Proguard.KeepMethods {
    private AdListener listener;

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /** Called before the caller hears of a fill. */
    void onProviderLoaded() {
    }

    /** Loads the provider; its fills reach the caller as "ruleName::providerName". */
    void loadForwarding(AdProvider provider, Context context, final String ruleName) {
        provider.setListener(new AdListener() {
            @Override
            public void onLoaded(String loadedProviderName) {
                Log.logMethodStart();
                onProviderLoaded();
                if (listener != null) {
                    listener.onLoaded(ruleName + "::" + loadedProviderName);
                }
            }

            @Override
            public void onFailedToLoad(AdError adError) {
                Log.logMethodStart();
                failToLoad(adError);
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
        });
        provider.load(context);
    }

    void failToLoad(AdError adError) {
        if (listener != null) {
            listener.onFailedToLoad(adError);
        }
    }

    /** Reads init args "weight, provider, weight, provider, ..." into the two lists. */
    static void readWeightedProviders(Object[] initArgs, List<Integer> weights, List<AdProvider> providers)
            throws AdInitException {
        if (initArgs.length == 0 || initArgs.length % 2 != 0) {
            throw new AdInitException("expected weight, provider pairs but got " + initArgs.length + " arguments");
        }
        for (int i = 0; i < initArgs.length; i += 2) {
            weights.add(Integer.parseInt((String) initArgs[i]));
            providers.add((AdProvider) initArgs[i + 1]);
        }
    }

    /** The provider whose range of the cumulative weights holds the point, or null past their sum. */
    static AdProvider pickByCumulativeWeight(List<Integer> weights, List<AdProvider> providers, int point) {
        int cumulativeWeight = 0;
        for (int i = 0; i < providers.size(); i++) {
            cumulativeWeight += weights.get(i);
            if (point < cumulativeWeight) {
                return providers.get(i);
            }
        }
        return null;
    }
}
