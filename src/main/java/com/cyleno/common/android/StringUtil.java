/*
 * True for a null string or one of zero length.
 */
package com.cyleno.common.android;

public class StringUtil {
    public static boolean isEmptyOrNull(String string) {
        return string == null || string.isEmpty();
    }
}
