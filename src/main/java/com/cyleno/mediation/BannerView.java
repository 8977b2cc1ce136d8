/*
 * Layout view that shows a mediated banner for a slot. It is created either in code with a slot
 * id, or from XML, where the slotId attribute is read and loading starts at once. It drives a
 * MediatedBannerProvider and registers itself as that provider's listener. When a banner loads, it
 * asks the provider for its view, swaps it in for the previous one and passes the event to the
 * host's AdListener. Calls into the host listener are wrapped, so an exception there is logged and
 * reported instead of reaching the provider.
 */
package com.cyleno.mediation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyleno.AdsSettings;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;

/**
 * XML usage:
 * <pre>
 *     &lt;com.cyleno.mediation.BannerView
 *         xmlns:apk="http://schemas.android.com/apk/lib/com.cyleno"
 *         android:layout_width="320dip"
 *         android:layout_height="60dip"
 *         apk:slotId="mypub-375"
 *         /&gt;
 * </pre>
 * Activity code:
 * <pre>
 *     bannerView.setAdListener(new AdListener() {
 *         ...
 *     });
 *     bannerView.loadAd(this);
 * </pre>
 *
 * Don't forget to call {@link #pause()}, {@link #resume()} and {@link #destroy()} on activity lifecycle.
 */
public class BannerView extends FrameLayout implements AdListener {
    private static final String TAG = BannerView.class.getSimpleName();

    private String slotId;

    private BannerProvider bannerProvider;
    private View currentBannerView;

    private AdListener adListener;

    /**
     * Never reset, so a destroyed view shows no further banners.
     */
    private boolean isDestroyed;

    /**
     * Constructor for code use: nothing loads until loadAd is called.
     */
    public BannerView(Context context, String slotId) {
        super(context);
        init(context, slotId);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFromXmlAttributes(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFromXmlAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadFromXmlAttributes(context, attrs);
    }

    private void init(Context context, String slotId) {
        this.slotId = slotId;
        bannerProvider = new MediatedBannerProvider(context, slotId);
    }

    private void loadFromXmlAttributes(Context context, AttributeSet attrs) {
        // In the layout editor only a red placeholder is shown and no provider is created.
        if (isInEditMode()) {
            addBannerPlaceholderView();
        } else {
            // Starting the load immediately requires the view's context to be an Activity; with
            // null attributes no provider is created.
            if (attrs != null) {
                String namespace = "http://schemas.android.com/apk/lib/com.cyleno";
                String slotId = attrs.getAttributeValue(namespace, "slotId");
                init(context, slotId);
                loadAd((Activity) getContext());
            } else {
                Log.e("MUST SUPPLY slotId XML attirbute");
            }
        }
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public String getSlotId() {
        return slotId;
    }

    public void loadAd(Activity activity) {
        // With ads disabled there is no provider call and no listener callback at all.
        if (!AdsSettings.isAdsEnabled()) {
            Log.i("Ads disabled. not loading interstitial");
            return;
        }

        try {
            bannerProvider.setListener(this);
            bannerProvider.load(activity);
        } catch (Throwable t) {
            Log.e("Error loading banner: ", t);
            HandledExceptionLogger.getInstance().logException(t);
            notifyFailure(AdError.UNKNOWN);
        }
    }

    public void pause() {
        bannerProvider.pause();
    }

    public void resume() {
        bannerProvider.resume();
    }

    public void destroy() {
        isDestroyed = true; // just in case the view is loaded after getting a positive onLoad() callback and we ignore it
        bannerProvider.destroy();

    }

    // region: AdListener methods

    @Override
    public void onLoaded(String providerName) {
        Log.logMethodStart();

        try {

            if (isDestroyed) {
                Log.d("banner loaded, but view already destroyed.");
                return;
            }

            // For a MediatedBannerProvider each call here also schedules the next refresh.
            View adView = bannerProvider.getView();
            if (adView == null) {
                Log.e("bannerProvider returned a null view");
                notifyFailure(AdError.UNKNOWN);
            } else {
                // Only one banner view is kept: the previous provider's view is removed before the
                // new one is added to fill the frame.
                if (currentBannerView != null) {
                    Log.d("removing old provider's view");
                    removeView(currentBannerView);
                }

                adView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                addView(adView);
                currentBannerView = adView;

                if (adListener != null) {
                    adListener.onLoaded(providerName);
                }
            }
        } catch (Throwable t) {
            // Exceptions here, including ones thrown by the host's onLoaded, are logged and
            // reported but not turned into a failure callback.
            Log.e("error: ", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onFailedToLoad(AdError reason) {
        // no need to try/catch, failure wrapped in notifyFailure()
        Log.logMethodStart();
        notifyFailure(reason);
    }

    @Override
    public void onClicked() {
        try {
            if (adListener != null) {
                adListener.onClicked();
            }
        } catch (Throwable t) {
            Log.e("error: ", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    @Override
    public void onDismissed() {
        // banner never dismissed
    }

    // endregion: AdListener methods

    // region: private methods

    private void notifyFailure(AdError reason) {
        // Shared by loadAd, onLoaded and onFailedToLoad; a listener exception is logged and
        // reported, never rethrown.
        try {
            if (adListener != null) {
                adListener.onFailedToLoad(reason);
            }
        } catch (Throwable t) {
            Log.e("error: ", t);
            HandledExceptionLogger.getInstance().logException(t);
        }
    }

    private void addBannerPlaceholderView() {
        TextView tv = new TextView(getContext());
        tv.setBackgroundColor(Color.RED);
        tv.setTextColor(Color.WHITE);
        tv.setText("Banner goes here");
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // Fills the whole frame so the preview takes the banner's layout size.
        tv.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(tv);
    }

    // endregion: private methods
}
