/*
 * Banner provider that loads its real banner through the mediation base class and refreshes it on
 * a timer. Each getView call returns the current provider's view and, when refreshRateSeconds is
 * positive, posts refreshAdTask on that view. The task runs load again, the new banner's onLoaded
 * brings BannerView back to getView, and the cycle repeats. It stops when the activity is
 * finishing or when destroy removes the pending task.
 */
package com.cyleno.mediation;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;

/**
 * Banner provider that loads its underlying {@link com.cyleno.mediation.AdProvider} from mediation instructions.
 */
public class MediatedBannerProvider extends AbstractMediatedProvider implements BannerProvider, Proguard.KeepMethods {
    private static final String TAG = MediatedBannerProvider.class.getSimpleName();

    /** The view that the pending refresh is posted on. */
    private View refreshView;

    public MediatedBannerProvider(Context context, String slotId) {
        super(context, slotId);
    }

    @Override
    public void init(Object... args) throws AdInitException {
    }

    @Override
    public void load(Context context) {
        Log.logMethodStart();
        // Only a debug assertion; refreshAdTask later casts the stored context to Activity.
        Log.debugAssert(context instanceof Activity, "Loading banner should be done from activity context");
        loadInBackground(context);
    }

    @Override
    public void pause() {
        Log.logMethodStart();
        // adProvider is null before the first successful load and after a failed one, and then
        // this does nothing.
        BannerProvider bannerProvider = (BannerProvider) adProvider;
        if (bannerProvider != null) {
            bannerProvider.pause();
        }
    }

    @Override
    public void resume() {
        Log.logMethodStart();
        BannerProvider bannerProvider = (BannerProvider) adProvider;
        if (bannerProvider != null) {
            bannerProvider.resume();
        }
    }

    @Override
    public void destroy() {
        Log.logMethodStart();
        BannerProvider bannerProvider = (BannerProvider) adProvider;
        if (bannerProvider != null) {
            bannerProvider.destroy();
        }
        if (refreshView != null) {
            // Cancels only on the last view a refresh was posted to.
            refreshView.removeCallbacks(refreshAdTask);
        }
    }

    @Override
    public View getView() {
        BannerProvider bannerProvider = (BannerProvider) adProvider;
        View view = null;
        if (bannerProvider != null) {
            view = bannerProvider.getView();

            // schedule a reload after refreshRateSeconds
            if (refreshRateSeconds > 0 && view != null) {
                Log.d("Scheduling ad refresh in " + refreshRateSeconds + " seconds");
                refreshView = view;
                // The delay is in milliseconds: a refresh rate of 60 gives 60000.
                view.postDelayed(refreshAdTask, refreshRateSeconds * 1000);
            }
        }

        return view;
    }

    private Runnable refreshAdTask = new Runnable() {

        @Override
        public void run() {
            Log.d("Refreshing banner");
            Activity activity = (Activity) context;
            // Stops the refresh cycle once the activity is going away; no further refresh is
            // posted.
            if (AndroidUtil.isActivityFinishingOrDestroyed(activity)) {
                Log.d("Activity is finishing, Not refreshing ad.");
            } else {
                load(activity);
            }
        }
    };
}
