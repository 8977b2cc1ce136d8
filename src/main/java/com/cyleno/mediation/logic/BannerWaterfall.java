/*
 * Chains banner providers in order: a load starts at the first provider, and each failure moves on
 * to the next until one loads or the last one fails. The provider being tried gets a fresh
 * FallbackListener, which relays success, clicks and dismissals to the outer listener. On failure
 * the listener detaches itself and advances the index. isLoading and currentBannerProviderIndex
 * are the state shared by load, loadInternal and the listener, and getView reads the provider at
 * that index. Providers must be set through create, setProviders or init before load is called.
 */
package com.cyleno.mediation.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.BannerProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provides a waterfall "list" of {@link BannerProvider}. It will try to get the first provider to load an ad.
 * If the first provider doesn't load then the second provider will try to load an ad.
 */
public class BannerWaterfall implements BannerProvider, Proguard.KeepMethods {
    private final static String TAG = BannerWaterfall.class.getSimpleName();
    private List<BannerProvider> providers;
    private AdListener listener;
    /**
     * Set when an attempt starts and cleared on final success or final failure. While it is set,
     * calls to load are ignored.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Index of the provider tried last. After a success it still points at the provider that
     * loaded, which is the one getView uses.
     */
    private int currentBannerProviderIndex = 0;
    private Activity activity;

    private class FallbackListener implements AdListener {
        @Override
        public void onLoaded(String loadedProviderName) {
            Log.logMethodStart();
            isLoading.set(false);
            if (listener != null) {
                listener.onLoaded("BannerWaterfall::" + loadedProviderName);
            }
        }

        @Override
        public void onFailedToLoad(AdError adError) {
            Log.logMethodStart();
            // Detaches the failed provider so that later callbacks from it no longer drive the
            // waterfall.
            providers.get(currentBannerProviderIndex).setListener(null);
            // Example with three providers: failures at index 0 and 1 advance the index to 2, and
            // a failure there passes that last provider's error to the outer listener.
            if (currentBannerProviderIndex == providers.size() - 1) {
                Log.d("Exhausted all providers or providers no banner found.");
                isLoading.set(false);
                if (listener != null) {
                    listener.onFailedToLoad(adError);
                }
            } else {
                Log.d("Failed. error: " + adError.name());
                // isLoading stays set while the index advances, so outside load calls remain
                // ignored until the chain ends.
                currentBannerProviderIndex++;
                loadInternal();
            }
        }

        @Override
        public void onClicked() {
            if(listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onDismissed() {
            if(listener != null) {
                listener.onDismissed();
            }
        }
    }

    /**
     * Convenience static factory method. Example call: {@code BannerWaterfall.create(bannerProvider1, bannerProvider2...)}
     *
     * @param providers varargs
     * @return a new instance.
     */
    public static BannerWaterfall create(BannerProvider... providers) {
        BannerWaterfall bannerWaterfall = new BannerWaterfall();
        bannerWaterfall.setProviders(providers);
        return bannerWaterfall;
    }

    public BannerWaterfall() {
    }

    @Override
    public void init(Object... initArgs) throws AdInitException {
        // Replaces any earlier list. Each argument is cast to BannerProvider, so any other type
        // throws ClassCastException.
        providers = new ArrayList<>(initArgs.length);
        for (Object object : initArgs) {
            providers.add((BannerProvider) object);
        }
    }

    public void setProviders(BannerProvider[] bannerProviders) {
        providers = new ArrayList<>(bannerProviders.length);
        Collections.addAll(providers, bannerProviders);
    }

    @Override
    public void load(Context activity) {
        // The context must be an Activity or the cast throws. It is kept so that each fallback
        // attempt loads with the same activity.
        this.activity = (Activity) activity;
        if (isLoading.get()) {
            Log.w("already loading, ignoring");
        } else {
            // The previous cycle's provider is detached before the index resets, so its late
            // callbacks cannot move the new chain. This read also needs a non-empty list.
            BannerProvider currentProvider = providers.get(currentBannerProviderIndex);
            currentProvider.setListener(null);

            currentBannerProviderIndex = 0;
            loadInternal();
        }
    }

    private void loadInternal() {
        BannerProvider currentProvider = providers.get(currentBannerProviderIndex);
        // Each attempt gets its own listener; a provider that failed had its listener cleared.
        currentProvider.setListener(new FallbackListener());
        isLoading.set(true);
        currentProvider.load(activity);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void pause() {
        for (BannerProvider provider : providers) {
            provider.pause();
        }
    }

    @Override
    public void resume() {
        for (BannerProvider provider : providers) {
            provider.resume();
        }
    }

    @Override
    public void destroy() {
        for (BannerProvider provider : providers) {
            provider.destroy();
        }
    }

    @Override
    public View getView() {
        BannerProvider currentProvider = providers.get(currentBannerProviderIndex);
        return currentProvider.getView();
    }
}
