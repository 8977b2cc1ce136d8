/*
 * Wraps the Amazon InterstitialAd. init stores the slot source id and app key. load registers the
 * key, builds a new interstitial with its own timeout and listener, and requests an ad.
 * showInterstitial displays it and records an impression only when the SDK reports the show
 * succeeded. At or below ICE_CREAM_SANDWICH_MR1, load reports onFailedToLoad(UNKNOWN) at once and
 * showInterstitial returns false without touching the SDK. Errors in either path are logged and
 * absorbed.
 */
package com.cyleno.providers.amazon;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;

/**
 * Amazon implementation of {@link InterstitialProvider}.
 *
 */
public class AmazonInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {

	/**
	 * Timeout handed to InterstitialAd.setTimeout, twice the banner wrapper's value.
	 */
	private static final int INTERSTITIAL_TIMEOUT= 20000;
	protected final static String TAG = AmazonInterstitialProvider.class.getSimpleName();

	private InterstitialAd interstitial;
	private String slotAdSourceId;
	private AdListener listener;
	private String amazonAppKey;

	@Override
	public void init(Object... params) throws AdInitException {
        // Requires exactly two arguments, slot source id then app key; any other count throws
        // AdInitException.
        if (params.length != 2) {
            throw new AdInitException("Expecting 1 param, got: " + params.length);
        }
		slotAdSourceId = (String)params[0];
		amazonAppKey = (String) params[1];
	}

	@Override
	public void destroy() {
	}

	@Override
	public void load(final Context context) {
        Log.logMethodStart();
        // Interstitials are only supported above API 15
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (listener != null) {
                listener.onFailedToLoad(com.cyleno.mediation.AdError.UNKNOWN);
            }
        } else {
			try {
				// A context that is not an Activity throws ClassCastException, which the outer
				// catch handles.
				Activity activity = (Activity) context;
                AdRegistration.setAppKey( amazonAppKey );

                String[] testDevices = CyleNo.getProviderTestDevices("amazon");
                // As in the banner, any non-null array enables SDK logging, and the ids themselves
                // are not passed on.
                if (testDevices != null) {
                    Log.d("Debug settings - using AMAZON test devices");
                    AdRegistration.enableLogging(true);
                }

				// Each load replaces the previous interstitial object.
				interstitial = new InterstitialAd(activity);
				interstitial.setTimeout(INTERSTITIAL_TIMEOUT);
				interstitial.setListener(new DefaultAdListener() {
					@Override
					public void onAdLoaded(Ad ad, AdProperties adProperties) {
                        Log.logMethodStart();
                        AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);
						Log.d("loaded");
						// Exceptions from the mediation listener are logged instead of propagating
						// into the Amazon SDK callback.
						if (listener != null)
							try {
								listener.onLoaded("AmazonInterstitialProvider");
							} catch (Throwable t) {
                                Log.e("error: ", t);
                                HandledExceptionLogger.getInstance().logException(t);
                            }
                    }

					@Override
					public void onAdFailedToLoad(Ad ad, com.amazon.device.ads.AdError adError) {
						Log.logMethodStart();
						Log.d("failed with code: " + adError.getMessage());
						if (listener != null)
							try {
								// The Amazon error is converted to the mediation AdError, which
								// this file imports under its simple name while the Amazon type is
								// written fully qualified.
								AdError piqError = AmazonHelper.convertAmazonErrorToPiqError(adError);
                                listener.onFailedToLoad(piqError);
                            } catch (Throwable t) {
                                Log.e("error: ", t);
                                HandledExceptionLogger.getInstance().logException(t);
                            }
                    }

					@Override
					public void onAdExpanded(Ad ad) {
                        // An expanded ad counts as the click.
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
					interstitial.loadAd(adTargetingOptions);
				}
                else {
					interstitial.loadAd();
			    }

                // REQUEST is tracked only after loadAd returns without throwing.
                AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
            }
            catch (Throwable t) {
				// Unlike the banner, nothing goes to Log.e here; the exception reaches only
				// HandledExceptionLogger, and the listener's failure callback is itself guarded so
				// a throwing listener cannot escape load.
				HandledExceptionLogger.getInstance().logException(t);
                try {
                    if (listener != null) {
                        listener.onFailedToLoad(com.cyleno.mediation.AdError.UNKNOWN);
                    }
                }
                catch (Throwable e) {
                    HandledExceptionLogger.getInstance().logException(e);
                }
            }
        }
	}

	@Override
	public boolean showInterstitial(Context context) {
		Log.logMethodStart();
		boolean isShowSuccessful = false;

        // Interstitials are only supported above API 15
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        } else {
            try {
				// If load never ran, interstitial is null and the resulting exception is caught
				// below, leaving the result false.
				isShowSuccessful = interstitial.showAd();
				if (isShowSuccessful) {
                    AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
                }
			}
            catch (Throwable t) {
                Log.e("error: ", t);
				HandledExceptionLogger.getInstance().logException(t);
            }
        }

		// False when the version check fails, when showAd reports false, or when showing throws.
		return isShowSuccessful;
	}

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }
	
}
