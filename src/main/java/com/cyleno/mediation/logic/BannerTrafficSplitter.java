/*
 * Banner form of AdTrafficSplitter. pause, resume and destroy go to every inherited provider,
 * while getView asks only the current one, as in BannerDisplayPercent.
 */
package com.cyleno.mediation.logic;

import android.view.View;

import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.mediation.AdProvider;
import com.cyleno.mediation.BannerProvider;

public class BannerTrafficSplitter extends AdTrafficSplitter implements BannerProvider, Proguard.KeepMethods {
	private final static String TAG = BannerTrafficSplitter.class.getSimpleName();

	@Override
	public void pause() {
		try {
			// A single try around the loop means that one provider throwing skips the rest. The
			// throwable is logged and passed to HandledExceptionLogger instead of being rethrown.
			for (AdProvider provider : providers) {
				BannerProvider bannerProvider = (BannerProvider) provider;
				bannerProvider.pause();
			}
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
		}
	}

	@Override
	public void resume() {
		try {
			for (AdProvider provider : providers) {
				BannerProvider bannerProvider = (BannerProvider) provider;
				bannerProvider.resume();
			}
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
		}
	}

	@Override
	public void destroy() {
		try {
			for (AdProvider provider : providers) {
				BannerProvider bannerProvider = (BannerProvider) provider;
				bannerProvider.destroy();
			}
		} catch (Throwable e) {
			Log.e("error: ", e);
			HandledExceptionLogger.getInstance().logException(e);
		}
	}

	@Override
	public View getView() {
		// Without a current provider there is nothing to display, so null is returned.
		if (currentProvider == null) {
			return null;
		} else {
			BannerProvider bannerProvider = (BannerProvider) currentProvider;
			return bannerProvider.getView();
		}
	}
}
