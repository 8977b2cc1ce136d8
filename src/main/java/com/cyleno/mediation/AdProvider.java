package com.cyleno.mediation;

import android.content.Context;

/**
 * A provider is made by class name from mediation instructions, then given its arguments in init.
 */
public interface AdProvider {
    void init(Object... args) throws AdInitException;

    void load(Context context);

    void setListener(AdListener listener);

    void destroy();
}
