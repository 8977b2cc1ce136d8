package com.cyleno.mediation;

/**
 * Callbacks of an {@link AdProvider}. Mediation wrappers pass them on to the caller's listener.
 */
public interface AdListener {
    void onLoaded(String providerName);

    void onFailedToLoad(AdError reason);

    void onClicked();

    void onDismissed();
}
