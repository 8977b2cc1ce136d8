/*
 * Wraps a Google Mobile Ads InterstitialAd. init stores the slot source id and ad unit id. load
 * creates a new interstitial, wires its callbacks to ad-event tracking and the mediation listener,
 * and starts the request. showInterstitial displays the ad only once the library reports it
 * loaded. Unlike the banner wrapper, load has no exception handling, so failures there propagate
 * to the caller.
 */
package com.cyleno.providers.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cyleno.CyleNo;
import com.cyleno.adevents.AdEventType;
import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdInitException;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.InterstitialProvider;

/**
 * Admob implementation of {@link InterstitialProvider}.
 *
 */
public class AdmobInterstitialProvider implements InterstitialProvider, Proguard.KeepMethods {

	private final static String TAG = AdmobInterstitialProvider.class.getSimpleName();
	private String adUnitId;

	private InterstitialAd interstitial;
	private AdListener listener;
	private String slotAdSourceId;

	/**
	 * Requires exactly two arguments, slot source id then ad unit id; any other count throws
	 * AdInitException.
	 */
	@Override
	public void init(Object... params) throws AdInitException {
        if (params.length != 2) {
            throw new AdInitException("Expecting 1 argument, got: " + params.length);
        }

		slotAdSourceId = (String) params[0];
		adUnitId = (String) params[1];
	}

	@Override
	public void destroy() {
	}

	@Override
	public void load(final Context context) {
        Log.logMethodStart();
		final Context applicationContext = context.getApplicationContext();

		// Each load replaces the previous interstitial, built on the application context rather
		// than on the context passed in.
		interstitial = new InterstitialAd(applicationContext);
		interstitial.setAdUnitId(adUnitId);

	    // Set the AdListener.
	    interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
                Log.d("failed with code: " + convertErrorCodeToString(errorCode));
                if (listener != null) {
					listener.onFailedToLoad(AdmobHelper.convertAdmobErrorCodeToAdError(errorCode));
                }
            }

			// Leaving the application is treated as the click here, tracked as CLICK and forwarded
			// as onClicked.
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
                AdEvents.getInstance().track(AdEventType.CLICK, slotAdSourceId);
                if (listener != null) {
					listener.onClicked();
                }
            }

			@Override
			public void onAdLoaded() {
                // The listener hears onLoaded before FILL is tracked, the reverse of the banner
                // wrapper's order.
                if (listener != null) {
                    listener.onLoaded("AdmobInterstitialProvider");
                }
                AdEvents.getInstance().track(AdEventType.FILL, slotAdSourceId);
			    super.onAdLoaded();
            }

			// Opening the ad records the IMPRESSION; no listener call is made for it.
			@Override
			public void onAdOpened() {
                AdEvents.getInstance().track(AdEventType.IMPRESSION, slotAdSourceId);
                super.onAdOpened();
            }

			@Override
			public void onAdClosed() {
				if (listener != null) {
					listener.onDismissed();
                }
            }

        });

		// Create ad request.
        AdRequest.Builder builder = new AdRequest.Builder();
        final String[] testDevices = CyleNo.getProviderTestDevices("admob");
        if (testDevices != null && testDevices.length > 0) {
            Log.d("Debug settings - using admob test devices");
            for (String testDevice : testDevices) {
                builder.addTestDevice(testDevice);
            }
        }

        // Begin loading your interstitial.
        interstitial.loadAd(builder.build());
        AdEvents.getInstance().track(AdEventType.REQUEST, slotAdSourceId);
	}

	/**
	 * load must have run first because interstitial is only assigned there; while the ad is not
	 * yet loaded nothing is shown and false is returned.
	 */
	@Override
	public boolean showInterstitial(Context context) {
		boolean canShow = interstitial.isLoaded();
		if (canShow) {
			interstitial.show();
        }
		return canShow;
	}

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }


	/**
	 * Turns an AdRequest error code into a label used only in the failure log line; for example
	 * ERROR_CODE_NO_FILL yields "NO_FILL" and an unlisted code 7 yields "UNKNOWN: 7".
	 */
	private static String convertErrorCodeToString(int errorCode) {
		String error;
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			    error = "INTERNAL_ERROR";
			    break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
			    error =  "INVALID_REQUEST";
			    break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
			    error = "NETWORK_ERROR";
			    break;
			case AdRequest.ERROR_CODE_NO_FILL:
			    error = "NO_FILL";
			    break;
			default:
				error = "UNKNOWN: "+errorCode;
				break;
		}
		return error;
	}
	
}
