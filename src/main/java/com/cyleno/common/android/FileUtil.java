package com.cyleno.common.android;

import java.io.File;

public class FileUtil {
    /** Joins with exactly one separator: "/cache" and "/piq/x/" give "/cache/piq/x/". */
    public static String appendPath(String base, String path) {
        if (base.endsWith(File.separator)) {
            base = base.substring(0, base.length() - 1);
        }
        if (!path.startsWith(File.separator)) {
            path = File.separator + path;
        }
        return base + path;
    }
}
