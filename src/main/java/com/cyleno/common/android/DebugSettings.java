/*
 * Developer switches that only take effect in PIQ development mode. Each getter first asks
 * BuildType.isInPiqDevelopmentMode() and returns false when it says no, so on any other build or
 * device every getter gives false. On a listed development device the getter returns the matching
 * private constant. Callers read these getters at run time rather than the constants, so changing
 * a constant here only changes behaviour on development devices.
 */
package com.cyleno.common.android;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DebugSettings {
    private static final String TAG = DebugSettings.class.getSimpleName();

    private static final boolean ALWAYS_REFRESH_MEDIATION_INSTRUCTIONS = false;

    private static final boolean ALWAYS_INCLUDE_IN_COUNTRY_FILTER = true;                       // enabled for piq devs
    private static final boolean ANALYTICS_ENABLED_IN_DEBUG_MODE = true;                        // enabled for piq devs
    private static final boolean USE_DEVELOPMENT_PIQ_SERVER = false;
    private static final boolean DISABLE_ANALYTICS_SAMPLING = true;                             // piq devs
    private static final boolean BANNER_FREQUENT_REFRESH = false;
    public static final boolean AD_EVENTS_FREQUENT_ALARM = false;

    private static final Set<String> PROVIDERS_IN_TESTING_MODE = new HashSet<String>(Arrays.asList("amazon",
            "facebook"));

    public static boolean isAlwaysRefreshMediationInstructions() {
        if (BuildType.isInPiqDevelopmentMode()) {
            return ALWAYS_REFRESH_MEDIATION_INSTRUCTIONS;
        }
        return false;
    }

    /**
     * Written as a conjunction, so this is true only when development mode is on and the constant
     * is true; the if/else getters give the same result.
     */
    public static boolean isDisableAnalyticsSampling() {
        return BuildType.isInPiqDevelopmentMode() && DISABLE_ANALYTICS_SAMPLING;
    }

    public static boolean isBannerFrequentRefresh() {
        if (BuildType.isInPiqDevelopmentMode()) {
            return BANNER_FREQUENT_REFRESH;
        }
        return false;
    }

    public static boolean isAlwaysIncludeInCountryFilter() {
        return BuildType.isInPiqDevelopmentMode() && ALWAYS_INCLUDE_IN_COUNTRY_FILTER;
    }

    public static boolean isAnalyticsEnabledInDebugMode() {
        return BuildType.isInPiqDevelopmentMode() && ANALYTICS_ENABLED_IN_DEBUG_MODE;
    }

    public static boolean isUseDevelopmentPiqServer() {
        if (BuildType.isInPiqDevelopmentMode()) {
            return USE_DEVELOPMENT_PIQ_SERVER;
        }
        return false;
    }

    public static boolean isAdEventsFrequentAlarm() {
        if (BuildType.isInPiqDevelopmentMode()) {
            return AD_EVENTS_FREQUENT_ALARM;
        }
        return false;
    }
}
