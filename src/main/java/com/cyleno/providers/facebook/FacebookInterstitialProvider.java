/*
 * Supplies full-screen interstitial ads from the Audience Network through the InterstitialProvider
 * interface. init takes the ad source id used for event tracking and one slot id, and registers
 * the configured test devices. load then requests an ad, subject to a per-slot throttle, and an
 * anonymous SDK listener records click, fill and impression events and forwards results to the
 * mediation listener from setListener. showInterstitial shows whatever load last prepared, so it
 * needs a load first. Request times are kept in a static map that all instances in the process
 * share.
 */
package com.cyleno.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;

import java.util.HashMap;
import java.util.Map;

public class FacebookInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {

    private static final String TAG = FacebookInterstitialProvider.class.getSimpleName();

    private AdListener listener;

    /**
     * Minimum gap in milliseconds (15 seconds) between two requests for the same slot id.
     */
    private static final int MIN_TIME_BETWEEN_REQUESTS = 15000;

    private InterstitialAd interstitialAd;
    private String slotId;
    private String slotAdSourceId;

    /**
     * Keyed by slot id, not by instance, so two providers set up with the same slot throttle each
     * other.
     */
    private static Map<String, Long> lastRequestTime;

    static {
        lastRequestTime = new HashMap<String, Long>();
    }

    public FacebookInterstitialProvider() {
    }

    @Override
    public void init(Object... params) throws AdInitException {

        int numberOfParams = params.length;

        // Exactly two arguments are accepted: the ad source id, then the slot id.
        if (numberOfParams != 2) {
            throw new AdInitException("Expecting 1 params, got: " + numberOfParams);
        }

        slotAdSourceId = (String) params[0];
        slotId = (String) params[1];

        // Clears the SDK's test device list and then adds the devices configured under the "fan"
        // key.
        AdSettings.clearTestDevices();
        String[] testDevices = CyleNo.getProviderTestDevices("fan");
        if(testDevices != null && testDevices.length > 0) {
            Log.d("Debug settings - using FAN test devices");
            for(String testDevice : testDevices) {
                AdSettings.addTestDevice(testDevice);
            }
        }
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            Log.d("Destroying: " + interstitialAd.getClass().getSimpleName());
            interstitialAd.destroy();
        }
    }

    @Override
    public void load(Context context) {
        Log.logMethodStart();

        try {
            long currentTime = System.currentTimeMillis();
            Long lastRequestTimeForPlacementFromMap = lastRequestTime.get(slotId);

            // A gap up to and including the limit counts as too soon: if the last request was at
            // 100000 ms, a call at 115000 ms is throttled and one at 115001 ms goes ahead.
            if ((lastRequestTimeForPlacementFromMap != null) && ((currentTime - lastRequestTimeForPlacementFromMap) <= MIN_TIME_BETWEEN_REQUESTS)) {
                // With no listener set, a throttled call returns without reporting anything.
                if (listener != null) {
                    if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                        Log.w("Frequent call, will display previous interstitial.");
                        // This instance's previous ad, still loaded and not shown, is reported as
                        // loaded with no new request made.
                        listener.onLoaded(name());
                    } else {
                        // This also covers a slot throttled by another instance, when this
                        // instance has no ad of its own.
                        Log.w("Preventing frequent load error, fast-failing.");
                        listener.onFailedToLoad(AdError.INVALID_REQUEST);
                    }
                }

                return;
            }

            // The elapsed time is worked out for the log only when logging is enabled.
            if (Log.isIsLoggingEnabled()) {

                if (lastRequestTimeForPlacementFromMap != null) {
                    long timeSinceLastRequest = currentTime - lastRequestTimeForPlacementFromMap;
                    Log.w("Last request: " + timeSinceLastRequest + " ago");
                } else {
                    Log.w("first request");
                }
            }

            // The previous ad is destroyed before a new one takes its place.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = new InterstitialAd(context, slotId);

            interstitialAd.setAdListener(new InterstitialAdListener() {

                @Override
                public void onAdClicked(Ad ad) {
                    AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);

                    if (listener != null) {
                        listener.onClicked();
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Log.logMethodStart();
                    AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);

                    try {
                        Log.d("loaded");
                        if (listener != null) {
                            listener.onLoaded(name());
                        }
                    } catch (Throwable t) {
                        Log.e("error:", t);
                        HandledExceptionLogger.getInstance().logException(t);
                    }
                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                    Log.logMethodStart();
                    try {
                        Log.d("failed with code: " + adError.getErrorMessage());
                        if (listener != null) {
                            listener.onFailedToLoad(FacebookHelper.convertFacebookErrorToPiqError(adError));
                        }
                    } catch (Throwable t) {
                        Log.e("error:", t);
                        HandledExceptionLogger.getInstance().logException(t);
                    }
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Impressions are counted when the SDK reports the ad as displayed, not when
                    // show is called.
                    AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
                }
            });

            // The time is stored before loadAd, so a request that later fails or throws still
            // starts a new 15-second window.
            lastRequestTime.put(slotId, currentTime);
            interstitialAd.loadAd();
            AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
        } catch (Throwable t) {
            // An exception while setting up the request is reported to the listener as UNKNOWN,
            // and an exception from that listener call is caught and logged too.
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
            try {
                if (listener != null) {
                    listener.onFailedToLoad(AdError.UNKNOWN);
                }
            } catch (Throwable tt) {
                Log.e("error:", t);
                HandledExceptionLogger.getInstance().logException(tt);
            }
        }
    }

    @Override
    public boolean showInterstitial(Context context) {
        Log.logMethodStart();
        try {
            // Throws, so the method returns false, when load has not yet created an ad; otherwise
            // the SDK's own result is returned.
            return interstitialAd.show();
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
        }

        return false;
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Fixed name passed to onLoaded.
     */
    public String name() {
        return "FacebookInterstitialProvider";
    }

}
