/*
 * Turns a map of strings into plain text lines.
 */
package com.cyleno.common.android;

import java.util.Map;

public class SerializationUtil {
    /** One "key: value" line per entry. */
    public static String serializeMap(Map<String, String> map) {
        StringBuilder string = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Lines follow the map's iteration order; a null key or value prints as null, and an
            // empty map yields an empty string.
            string.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
        }
        return string.toString();
    }
}
