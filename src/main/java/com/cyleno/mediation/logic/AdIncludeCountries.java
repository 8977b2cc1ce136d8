package com.cyleno.mediation.logic;

import android.content.Context;

import com.cyleno.Prefs;
import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.Log;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdProvider;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Loads the wrapped provider only for users in the listed countries. Init args: countries (comma
 * separated ISO codes), provider. Other users fail at once with NO_FILL.
 */
public class AdIncludeCountries extends ForwardingProvider {
    private static final String TAG = AdIncludeCountries.class.getSimpleName();

    AdProvider provider;
    /** Upper case and trimmed. */
    private Set<String> countries;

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
            loadForwarding(provider, context, "AdIncludeCountries");
        } else {
            Log.d("country " + countryCode + " not in " + countries);
            failToLoad(AdError.NO_FILL);
        }
    }

    @Override
    public void destroy() {
        provider.destroy();
    }
}
