/*
 * Wraps the Amazon AdLayout as a mediation banner. init stores the slot source id and Amazon app
 * key. load registers the key, builds a new layout sized to the device's minimum banner height and
 * requests an ad. The layout's listener turns Amazon callbacks into ad-event tracking and
 * mediation listener calls. getView returns the current layout and records an impression, while
 * resume and pause do nothing.
 */
package com.cyleno.providers.amazon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.DeviceDimensions;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.BannerProvider;

public class AmazonBannerProvider implements BannerProvider, Proguard.KeepMethods {

	protected final static String TAG = AmazonBannerProvider.class.getSimpleName();
	/**
	 * Load timeout handed to AdLayout.setTimeout for each new layout.
	 */
	private static final int DEFAULT_TIMEOUT = 10000;

	private AdLayout adView;
	private AdListener listener;
	private String slotAdSourceId;
	private String amazonAppKey;

	/**
	 * Reads params[0] as the slot source id and params[1] as the app key without checking the
	 * count, so fewer than two arguments fail with ArrayIndexOutOfBoundsException rather than
	 * AdInitException.
	 */
	@Override
	public void init(Object... params) throws AdInitException {
		slotAdSourceId = (String) params[0];
		amazonAppKey = (String) params[1];
	}

	@Override
	public void load(final Context context) {
        Log.logMethodStart();
        try {
			// The context must be an Activity; any other context throws ClassCastException here,
			// which the catch below turns into onFailedToLoad(UNKNOWN).
			Activity activity = (Activity) context;
			// The app key is registered with the SDK on every load, before the layout is created.
			AdRegistration.setAppKey( amazonAppKey );

			String[] testDevices = CyleNo.getProviderTestDevices("amazon");
			// Any non-null array, even an empty one, turns on Amazon SDK logging; the device ids
			// themselves are not passed to the SDK.
			if (testDevices != null) {
				Log.d("Debug settings - using AMAZON test devices");
				AdRegistration.enableLogging(true);
			}

			if (adView != null) {
				adView.destroy();
			}
			adView = new AdLayout(activity);

			// The layout fills the parent's width and takes its height from DeviceDimensions, so
			// the slot has a fixed height before an ad arrives.
			int bannerMinHeight = DeviceDimensions.getMinBannerHeight(activity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bannerMinHeight);
			adView.setLayoutParams(lp);

			adView.setTimeout(DEFAULT_TIMEOUT);

			adView.setListener(new DefaultAdListener() {
				@Override
				public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    Log.logMethodStart();
                    AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);
                    Log.d("loaded");
					// Listener exceptions are caught and logged here, so a failing mediation
					// callback does not propagate back into the Amazon SDK.
					if (listener != null)
						try {
							listener.onLoaded("AmazonBannerProvider");
						} catch (Throwable t) {
                            Log.e("error: ", t);
                            HandledExceptionLogger.getInstance().logException(t);
                        }
                }

				@Override
				public void onAdFailedToLoad(Ad ad, AdError adError) {
					Log.logMethodStart();
					Log.d("failed with code: " + adError.getMessage());
					if (listener != null)
						try {
                            // AmazonHelper maps the Amazon error to the mediation AdError, which
                            // shares the simple name and is therefore written fully qualified.
                            com.cyleno.mediation.AdError piqError = AmazonHelper.convertAmazonErrorToPiqError(adError);
                            listener.onFailedToLoad(piqError);
                        } catch (Throwable t) {
                            Log.e("error: ", t);
                            HandledExceptionLogger.getInstance().logException(t);
                        }
                }

				@Override
				public void onAdExpanded(Ad ad) {
                    // An expanded ad is counted as the click.
                    AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);
                    if (listener != null)
                        listener.onClicked();
                }

				@Override
				public void onAdDismissed(Ad ad) {
                    if (listener != null)
                        listener.onDismissed();
                }
            });

			//if we have location perms, we will enable location
			if (AndroidUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
				AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
			    adTargetingOptions.enableGeoLocation(true);
                adView.loadAd(adTargetingOptions);
			} else {
                adView.loadAd();
		    }

            AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
        } catch (Throwable t) {
    		Log.e("error: ", t);
			HandledExceptionLogger.getInstance().logException(t);
            if (listener != null) {
                listener.onFailedToLoad(com.cyleno.mediation.AdError.UNKNOWN);
            }
        }
	}

	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void destroy() {
        Log.logMethodStart();
    	// The field keeps pointing at the destroyed layout, and the listener stays set, until the
    	// next load replaces the layout.
    	if (adView != null)
    		adView.destroy();
	}

	@Override
	public View getView() {
        Log.logMethodStart();
        // Each call records an IMPRESSION; before any load it returns null.
        AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
        return adView;
	}

}
