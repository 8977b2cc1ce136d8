/*
 * Wraps a Google Mobile Ads AdView as a mediation banner. init stores the slot source id and ad
 * unit id. load builds a fresh smart-banner view and request, and the view's callbacks become
 * mediation listener calls plus ad-event tracking keyed by the slot source id. The listener field
 * is read when each callback fires, so setListener may run before or after load. resume, pause and
 * destroy act on the current view, and getView hands it out while recording an impression.
 */
package com.cyleno.providers.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.cyleno.AdsSettings;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.BannerProvider;

/**
 * admob implementation of {@link BannerProvider}.
 *
 */
public class AdmobBannerProvider implements BannerProvider, Proguard.KeepMethods {

	private final static String TAG = AdmobBannerProvider.class.getSimpleName();

	private String adUnitId;
	private AdView adView;
	private AdListener listener;
	private String slotAdSourceId;

	/**
	 * Expects exactly two arguments, slot source id then ad unit id, both cast to String; any
	 * other count throws AdInitException, and a non-String value fails with ClassCastException.
	 */
	@Override
	public void init(Object... params) throws AdInitException {
        if (params.length != 2) {
            throw new AdInitException("Expecting 2 param, got: " + params.length);

        }
		slotAdSourceId = (String) params[0];
		adUnitId = (String) params[1];
	}

	@Override
	public void load(final Context context) {
        Log.logMethodStart();

		// Any failure during setup or the request, including a Throwable from the ad library, is
		// logged and reported to the listener as AdError.UNKNOWN instead of escaping to the
		// caller.
		try {

			// A new AdView is built on every load and replaces the field; the earlier view is
			// destroyed first.
			if (adView != null) {
				adView.destroy();
			}
			adView = new AdView(context);
			adView.setAdUnitId(adUnitId);
			adView.setAdSize(AdSize.SMART_BANNER);

            AdRequest.Builder builder = new AdRequest.Builder();
            // isForKids is a nullable flag; null sends the request without the child-directed tag
            // at all.
            if (AdsSettings.isForKids() != null) {
                builder.tagForChildDirectedTreatment(AdsSettings.isForKids());
            }

            // Test devices are added only when the array is non-null and non-empty.
            final String[] testDevices = CyleNo.getProviderTestDevices("admob");
            if (testDevices != null && testDevices.length > 0) {
                Log.d("Debug settings - using admob test devices");
                for (String testDevice : testDevices) {
                    builder.addTestDevice(testDevice);
                }
            }

			AdRequest adRequest = builder.build();

            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
                    Log.logMethodStart();
					if (listener != null) {
                        // AdmobHelper maps the numeric library error code to the mediation AdError
                        // before it reaches the listener.
                        AdError adError = AdmobHelper.convertAdmobErrorCodeToAdError(errorCode);
            			listener.onFailedToLoad(adError);
                    }
                }

				@Override
				public void onAdLoaded() {
                    Log.logMethodStart();
                    AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);
					if (listener != null) {
                        listener.onLoaded("AdmobBannerProvider");
                    }
				}


				@Override
                public void onAdOpened() {
                    Log.logMethodStart();
                    // Opening the ad is what this banner counts as a click: a CLICK event is
                    // recorded and the listener hears onClicked.
                    AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);
                    if (listener != null) {
                        listener.onClicked();
                    }
                }

				@Override
				public void onAdClosed() {
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }

            });

            adView.loadAd(adRequest);
            // REQUEST is recorded only after loadAd returns, so a throw anywhere earlier in setup
            // produces no REQUEST event.
            AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);

        } catch (Throwable t) {
            Log.e("error: ", t);
            HandledExceptionLogger.getInstance().logException(t);
            if (listener != null) {
                listener.onFailedToLoad(AdError.UNKNOWN);
            }
        }
	}

	@Override
	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void resume() {
        Log.logMethodStart();
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Throwable t) {
            Log.e("crashed when trying to resume: ", t);
        }
	}

	@Override
	public void pause() {
        Log.logMethodStart();
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Throwable t) {
            Log.e("crashed when trying to pause: ", t);
        }
	}

	@Override
	public void destroy() {
        Log.logMethodStart();
        try {
            // The listener is cleared only when a view exists; if load never created one, destroy
            // leaves the listener in place.
            if (adView != null) {
                adView.destroy();
                this.listener = null;
            }
        } catch (Throwable t) {
            Log.e("crashed when trying to destroy: ", t);
        }
	}

	@Override
	public View getView() {
        Log.logMethodStart();
        // Each call records another IMPRESSION, so fetching the view twice counts two impressions;
        // before any load it returns null.
        AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
        return adView;
	}

}
