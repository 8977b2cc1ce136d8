/*
 * Stub banner provider that answers each load at once, through the listener set on it. By default
 * it fails with NO_FILL. Its view is a blank View built on the context from the last load.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.view.View;

import com.cyleno.common.android.Proguard;

public class TestBannerProvider implements BannerProvider, Proguard.KeepMethods {
    private AdListener listener;
    private Context context;
    private boolean shouldFail = true;

    @Override
    public void pause() {
    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public View getView() {
        return new View(context);
    }

    @Override
    public void init(Object... initArgs) throws AdInitException {
        // Only a single argument changes the mode. parseBoolean gives true only for "true" in any
        // case, which keeps loads failing; any other string makes them succeed.
        if(initArgs.length == 1) {
            shouldFail = Boolean.parseBoolean((String)initArgs[0]);
        }
    }

    @Override
    public void load(Context context) {
        this.context = context;

        if(listener != null) {
            if(shouldFail) {
                listener.onFailedToLoad(AdError.NO_FILL);
            } else {
                listener.onLoaded("TestBannerProvider");
            }
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
}
