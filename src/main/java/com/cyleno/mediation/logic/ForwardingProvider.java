package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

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
}
