/*
 * Supplies banner ads from the Facebook Audience Network to the mediation layer through the
 * BannerProvider interface. init stores the ad source id used for event tracking, a default slot
 * id and optional per-activity slot ids, and registers the configured test devices. load must come
 * after init, because it picks the slot by the calling activity's class name. load builds a fresh
 * AdView with this object as its SDK listener, and onAdLoaded, onError and onAdClicked record
 * events and forward them to the mediation listener given to setListener. An isLoading flag shared
 * by load and those callbacks allows one request at a time.
 */
package com.cyleno.providers.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.cyleno.AdsSettings;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.DeviceDimensions;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.BannerProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FacebookBannerProvider implements BannerProvider, AdListener, Proguard.KeepMethods {

    private static final String TAG = FacebookBannerProvider.class.getSimpleName();

    private String defaultSlotId;

    private String slotAdSourceId;

    private String slotId;
    private Map<String, String> slotByActivity;

    private AdView adView;

    private com.cyleno.mediation.AdListener mediationListener;
    /**
     * Set when load starts a request and cleared only by onAdLoaded or notifyFailedToLoad, so a
     * second load before either runs returns at once.
     */
    private AtomicBoolean isLoading;


    public FacebookBannerProvider() {
        this.isLoading = new AtomicBoolean();
        slotByActivity = new HashMap<String, String>();
    }

    @Override
    public void init(Object... params) throws AdInitException {
        int numberOfParams = params.length;

        // && binds tighter than ||, so this rejects fewer than two arguments and any odd count
        // above two: 2, 4 or 6 pass, while 3 or 5 throw.
        if ((numberOfParams < 2) || (numberOfParams > 2) && (numberOfParams % 2 != 0)) {
            throw new AdInitException("Expecting slotAdSourceId, default slot id, optionally followed by activity,slotId pairs." +
                    " got: " + numberOfParams + " args.");
        }

        slotAdSourceId = (String) params[0];
        defaultSlotId = (String) params[1];

        // Arguments from index 2 come as pairs of activity simple class name and slot id; e.g.
        // (src, def, "MainActivity", "s1") maps MainActivity to s1, and a repeated activity name
        // keeps its last slot id.
        for (int index = 2; index < numberOfParams; index = index + 2) {
            slotByActivity.put((String) params[index], (String) params[index + 1]);
        }

        // Test devices are cleared before the ones configured under the "fan" key are added, so
        // devices from an earlier init do not carry over.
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
    public void load(Context context) {
        Log.logMethodStart();

        // getAndSet checks and claims the flag in one atomic step, so of two concurrent calls only
        // one goes on.
        if (isLoading.getAndSet(true)) {
            Log.d("already loading. aborting");
            return;
        }

        try {
            // A context that is not an Activity throws here, and the catch below reports it as
            // UNKNOWN, which also clears the loading flag.
            Activity activity = (Activity) context;
            boolean isTablet = DeviceDimensions.isTablet(activity);
            String activityName = activity.getClass().getSimpleName();
            slotId = slotByActivity.get(activityName);
            if (slotId == null) {
                slotId = defaultSlotId;
                Log.d("can't find specific placement id for activity, using default placement id");
            }

            Log.d("activity: " + activityName + " slotId: " + slotId);

            // The earlier banner is destroyed before the field is overwritten, since nothing else
            // holds a reference to it.
            if (adView != null) {
                adView.destroy();
            }
            // Tablets get the 90-high banner size; other devices get the 50-high one.
            adView = new AdView(activity, slotId, isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);

            // The child-directed flag is set only when the host app has given one; a null leaves
            // the SDK setting unchanged.
            if(AdsSettings.isForKids() != null) {
                AdSettings.setIsChildDirected(AdsSettings.isForKids());
            }

            Log.d("Loading ad.");
            adView.setAdListener(this);
            adView.loadAd();
            AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
            notifyFailedToLoad(AdError.UNKNOWN);
        }
    }

    @Override
    public void setListener(com.cyleno.mediation.AdListener listener) {
        this.mediationListener = listener;
    }

    @Override
    public void pause() {
        // Nothing to do
    }

    @Override
    public void resume() {
        // Nothing to do
    }

    @Override
    public void destroy() {
        try {
            if (adView != null) {
                adView.destroy();
                // Dropping the listener keeps later SDK callbacks from reaching the mediation
                // layer; it stays set if no banner was ever created.
                mediationListener = null;
            }
        } catch (Throwable t) {
            Log.e("could not destroy: ", t);
        }
    }

    @Override
    public View getView() {
        // Every call counts an impression, and the view is null until load has created a banner.
        AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
        return adView;
    }

    private void notifyFailedToLoad(AdError error) {
        // The flag is cleared before the listener is told, so a listener that retries from
        // onFailedToLoad gets past the guard in load.
        isLoading.set(false);

        try {
            if (mediationListener != null) {
                mediationListener.onFailedToLoad(error);
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        Log.logMethodStart();
        Log.w("reason: " + adError.getErrorMessage());
        notifyFailedToLoad(FacebookHelper.convertFacebookErrorToPiqError(adError));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Log.logMethodStart();
        AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);
        // As in notifyFailedToLoad, the flag is cleared before the listener runs, and an exception
        // from the listener is only logged.
        isLoading.set(false);
        try {
            if (mediationListener != null) {
                mediationListener.onLoaded("FacebookBannerProvider");
            }
        } catch (Throwable t) {
            Log.e("error:", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);

        if (mediationListener != null) {
            mediationListener.onClicked();
        }
    }
}
