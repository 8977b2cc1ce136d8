/*
 * Kinds of ad event; AdEvent stores each one by its name.
 */
package com.cyleno.adevents;

public enum AdEventType {
    REQUEST,
    FILL,
    IMPRESSION,
    CLICK
}
