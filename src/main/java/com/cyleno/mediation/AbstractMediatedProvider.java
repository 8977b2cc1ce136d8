/*
 * Base for providers whose real ad source is chosen by downloaded mediation instructions. A caller
 * runs loadInBackground, which lets only one ExecuteInstructionsTask run per instance at a time.
 * The task fetches and parses the instructions on a pool thread, applies the settings found in the
 * parser's memory and hands the resulting AdProvider to onPostExecute. onPostExecute loads that
 * provider and forwards its callbacks to the external listener. Fetch and parse failures are
 * throttled per slot through a shared exponential back-off, and every failed instruction load ends
 * with the listener receiving AdError.UNKNOWN.
 */
package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.ExponentialBackoff;
import com.cyleno.common.android.HandledExceptionLogger;
import com.cyleno.common.android.Log;
import com.cyleno.common.android.Proguard;
import com.cyleno.common.android.SupportAsyncTask;
import com.cyleno.common.android.TimeUtil;
import com.cyleno.mediation.logic.MediationAnalyticsReporter;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractMediatedProvider implements Proguard.KeepMethods {
    private static final String TAG = AbstractMediatedProvider.class.getSimpleName();

    /**
     * Static and keyed by slot id, so back-off survives across provider instances for the same
     * slot. Entries are never removed. Concurrent, because constructors on the main thread write it
     * while load tasks on the pool threads read it.
     */
    private static Map<String, ExponentialBackoff> perSlotBackoffState = new ConcurrentHashMap<String, ExponentialBackoff>();

    /**
     * Replaced on each loadInBackground call, so the loaded provider and subclasses use the most
     * recent context.
     */
    Context context;
    String slotId;

    /** provider again is initialized on every ad request. this is the most recent provider */
    AdProvider adProvider;
    /**
     * May be null, so every forward checks it; it is read when a callback arrives, so a later
     * setListener also redirects callbacks from an already-loaded provider.
     */
    AdListener listener;

    MediationInstructions mediationInstructions;
    /**
     * Holds the reporter from the last successful parse and stays null until one succeeds, which
     * is why the callbacks null-check it.
     */
    MediationAnalyticsReporter mediationAnalyticsReporter;

    /** how often to refresh the underlying adProvider. 0 or less = refresh disabled */
    protected int refreshRateSeconds;

    /**
     * True from the moment a load is accepted until onPostExecute runs; getAndSet makes the check
     * and the claim one atomic step.
     */
    AtomicBoolean isLoading = new AtomicBoolean();

    public AbstractMediatedProvider(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
        this.mediationInstructions = new MediationInstructions(context, slotId);

        // Only the first provider for a slot creates its back-off; later instances reuse it
        // together with its accumulated failures.
        if (perSlotBackoffState.get(slotId) == null) {
            // new back-off, start with 5 seconds, max 30 minutes (if everything fails)
            perSlotBackoffState.put(slotId, new ExponentialBackoff(5, 30 * 60));
        }
    }


    void loadInBackground(Context context) {
        Log.logMethodStart(slotId);
        // Stored even when the call is ignored below, so the running or next load uses this
        // context.
        this.context = context;

        // make sure we don't load multiple times in parallel:
        if (isLoading.getAndSet(true)) {
            Log.w("called but already loading, ignoring. slotId: " + slotId);
            return;
        }

        // Nothing here resets isLoading; only onPostExecute does, so the task must always reach
        // it.
        new ExecuteInstructionsTask().executeOnThreadPool();
    }

    public void setListener(AdListener listener) {
        Log.logMethodStart(slotId);
        this.listener = listener;
    }

    /**
     * Does the fetch and parse off the main thread and returns null instead of throwing, so
     * onPostExecute sees every outcome.
     */
    class ExecuteInstructionsTask extends SupportAsyncTask<Void, Void, AdProvider> {
        @Override
        protected AdProvider doInBackground(Void... params) {
            // Declared outside the try so the catch block can attach the raw text to the exception
            // report.
            String instructions = null;
            try {
                // check exponential backoff
                if (!perSlotBackoffState.get(slotId).canExecute()) {
                    if (Log.isIsLoggingEnabled()) {
                        // The remaining wait is computed only when it will be logged; a next
                        // allowed time 12000 ms away prints as a 12-second duration.
                        long timeInMsToNextTry = perSlotBackoffState.get(slotId).getNextTimeAllowed() - System.currentTimeMillis();
                        Log.d("back-off enforced for: " + slotId + ". not attempting to get new mediation instructions. " +
                                "next time allowed: " + TimeUtil.humanReadableDuration(Locale.ENGLISH, timeInMsToNextTry));
                    }
                    // Skipping counts as a failed load: onPostExecute sees null and reports
                    // UNKNOWN, while the back-off state is left unchanged.
                    return null;
                }

                instructions = mediationInstructions.getMediationInstructions();
                MediationInstructionsParser mediationInstructionsParser = new MediationInstructionsParser();
                // parseInstructions returns an Object; the cast requires the instructions to
                // describe an AdProvider.
                AdProvider returnedProvider = (AdProvider) mediationInstructionsParser.parseInstructions(instructions);

                // read mediation analytics sampling rate and create reporter:
                String mediationAnalyticsSampling = (String) mediationInstructionsParser.getMemory().get("mediationAnalyticsSampling");
                // "0.25" becomes 0.25 and a missing key gives 0.0; a non-numeric value throws
                // NumberFormatException into the catch below.
                double mediationAnalyticsSamplingRate = (mediationAnalyticsSampling != null)
                        ? Double.valueOf(mediationAnalyticsSampling) : 0.0;
                if (DebugSettings.isDisableAnalyticsSampling()) {
                    // enable 100% sampling for debug build:
                    Log.d("Enabling debug- turning off mediation analytics sampling.");
                    mediationAnalyticsSamplingRate = 1.0;
                }
                mediationAnalyticsReporter = new MediationAnalyticsReporter(slotId, mediationAnalyticsSamplingRate);

                // check if refreshRateSeconds is set in experiment instructions, and set it:
                String refreshRateSecondsStr = (String) mediationInstructionsParser.getMemory().get("bannerRefreshRateSeconds");
                if (refreshRateSecondsStr != null) {
                    // Overwritten only when the key is present, so a value from an earlier load
                    // persists; a non-integer string throws into the catch and the load fails
                    // without touching the back-off.
                    refreshRateSeconds = Integer.parseInt(refreshRateSecondsStr);
                }
                if (DebugSettings.isBannerFrequentRefresh()) {
                    Log.d("Enabling debug- turning off mediation analytics sampling.");
                    // The debug override replaces whatever the instructions set.
                    refreshRateSeconds = 10; // quite often but not overload
                }

                // check if we are disabling ad event collection for specific ad sources:
                String disableAdEventCollectionFor = (String) mediationInstructionsParser.getMemory().get("disableAdEventCollectionFor");
                if (disableAdEventCollectionFor != null && !disableAdEventCollectionFor.isEmpty()) {
                    // Split on commas with no trimming: "a,b" gives "a" and "b", while "a, b"
                    // keeps the leading space in " b".
                    String[] slotAdSourceIds = disableAdEventCollectionFor.split(",");
                    AdEvents.getInstance().disableCollection(slotAdSourceIds);
                    Log.d("Disabling AdEvents collection for: " + disableAdEventCollectionFor);
                }

                return returnedProvider;
            } catch (Throwable e) {
                Log.e(slotId + " error downloading or parsing mediation instructions: ", e);
                if (e instanceof MediationInstructionsSyntaxException) {
                    // When isErrorNoMagic() is true the back-off gets onSuccess, so this response
                    // does not delay the next load.
                    if (((MediationInstructionsSyntaxException) e).isErrorNoMagic()) {
                        Log.e("bad file received, not enabling backoff.");
                        perSlotBackoffState.get(slotId).onSuccess();
                    } else {
                        Log.e("mediation-instructions received, but contain syntax error");
                        // Clears the local instruction cache, attaches the raw text to the report
                        // under "instructions", and grows the back-off through onFail.
                        mediationInstructions.clearLocalCache();
                        HandledExceptionLogger handledExceptionLogger = HandledExceptionLogger.getInstance();
                        handledExceptionLogger.addToTrace("instructions", instructions);
                        handledExceptionLogger.logException(e);
                        perSlotBackoffState.get(slotId).onFail();
                    }
                }
            }

            // Reached only from the catch block.
            return null;
        }

        @Override
        protected void onPostExecute(AdProvider returnedProvider) {
            Log.logMethodStart();
            // Overwritten even with null, so after a failed reload subclasses see no current
            // provider.
            adProvider = returnedProvider;
            // Cleared before the new provider loads, so another loadInBackground is accepted from
            // here on.
            isLoading.set(false);

            if (adProvider != null) {
                perSlotBackoffState.get(slotId).onSuccess();
                // Wraps the provider so its callbacks reach the external listener and its outcomes
                // are recorded by the reporter.
                adProvider.setListener(new AdListener() {
                    @Override
                    public void onLoaded(String providerName) {
                        Log.logMethodStart(slotId);
                        if (listener != null) {
                            // Prefixes a fixed tag to the underlying provider's name.
                            listener.onLoaded("ScoompaRemotelyConfiguredInterstitialProvider::" + providerName);
                        }
                        if (mediationAnalyticsReporter != null) {
                            mediationAnalyticsReporter.recordSuccess(providerName);
                        }
                    }

                    @Override
                    public void onFailedToLoad(AdError reason) {
                        Log.logMethodStart(slotId);
                        if (listener != null) {
                            listener.onFailedToLoad(reason);
                        }
                        if (mediationAnalyticsReporter != null) {
                            mediationAnalyticsReporter.recordFailure(reason);
                        }
                    }

                    @Override
                    public void onClicked() {
                        Log.logMethodStart(slotId);
                        if (listener != null) {
                            listener.onClicked();
                        }
                    }

                    @Override
                    public void onDismissed() {
                        Log.logMethodStart(slotId);
                        if (listener != null) {
                            listener.onDismissed();
                        }
                    }
                });
                Log.d("calling provider.load() for: " + slotId);

                // The wrapping listener is set before load, so callbacks from this load go through
                // it.
                adProvider.load(context);
            } else {
                Log.e(slotId + " download and parsing instructions failed, notifying listener");
                if (listener != null) {
                    // Reported as UNKNOWN whatever the cause: active back-off, a syntax error or
                    // any other exception.
                    listener.onFailedToLoad(AdError.UNKNOWN);
                }
                if (mediationAnalyticsReporter != null) {
                    mediationAnalyticsReporter.recordFailure(AdError.UNKNOWN);
                }
            }
        }
    }

}
