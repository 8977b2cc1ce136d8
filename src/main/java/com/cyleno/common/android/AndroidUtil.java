/*
 * Static helpers that read package facts, Activity state and permission grants from the platform,
 * each in a single call with no state shared between them.
 */
package com.cyleno.common.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtil {

    public static String getApplicationPackageName(Context context) {
        return context.getPackageName();
    }

    /** @return the app's version code, or 0 when the package manager does not know the app. */
    public static long getApplicationVersionCode(Context context) {
        try {
            // getLongVersionCode returns the full 64-bit version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("can't read version code: ", e);
            return 0;
        }
    }

    public static boolean isActivityFinishingOrDestroyed(Activity activity) {
        // True once finish() has been called, even before onDestroy, and still true after the
        // Activity is destroyed.
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the calling process while an IPC call is being handled, otherwise this app's own
        // grant.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
