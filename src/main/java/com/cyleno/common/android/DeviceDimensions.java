package com.cyleno.common.android;

import android.content.Context;
import android.util.TypedValue;

public class DeviceDimensions {

    /** A tablet's smallest screen width is 600dp or more. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** 90dp on a tablet, else 50dp, in pixels. */
    public static int getMinBannerHeight(Context context) {
        int heightDp = isTablet(context) ? 90 : 50;
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp,
                context.getResources().getDisplayMetrics()));
    }
}
