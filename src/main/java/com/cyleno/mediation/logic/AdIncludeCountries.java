package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.Prefs;
import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.AdProvider;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Loads the wrapped provider only for users in the listed countries. Init args: countries (comma
 * separated ISO codes), provider. Other users fail at once with NO_FILL.
 */
public class AdIncludeCountries implements AdProvider, Proguard.KeepMethods {
    private static final String TAG = AdIncludeCountries.class.getSimpleName();

    AdProvider provider;
    /** Upper case and trimmed. */
    private Set<String> countries;
    private AdListener listener;

    /**
     * Installed on the wrapped provider. Forwards every event to the caller's listener.
     */
    private class ForwardingListener implements AdListener {
        @Override
        public void onLoaded(String loadedProviderName) {
            Log.logMethodStart();
            if (listener != null) {
                listener.onLoaded("AdIncludeCountries::" + loadedProviderName);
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
        if (initArgs.length != 2) {
            throw new AdInitException("expected countries, provider but got " + initArgs.length + " arguments");
        }
        countries = new HashSet<String>();
        for (String country : ((String) initArgs[0]).split(",")) {
            countries.add(country.trim().toUpperCase(Locale.ENGLISH));
        }
        provider = (AdProvider) initArgs[1];
    }

    @Override
    public void load(Context context) {
        // Saved from the instructions' country header; null until instructions were downloaded once.
        String countryCode = Prefs.getInstance(context).getCountryCode();
        boolean isIncluded = countryCode != null && countries.contains(countryCode.trim().toUpperCase(Locale.ENGLISH));
        if (isIncluded || DebugSettings.isAlwaysIncludeInCountryFilter()) {
            provider.setListener(new ForwardingListener());
            provider.load(context);
        } else {
            Log.d("country " + countryCode + " not in " + countries);
            if (listener != null) {
                listener.onFailedToLoad(AdError.NO_FILL);
            }
        }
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
