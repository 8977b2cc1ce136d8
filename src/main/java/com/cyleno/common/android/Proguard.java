package com.cyleno.common.android;

/**
 * Marker types for the obfuscator's keep rules.
 */
public class Proguard {
    /** Keeps the class and its methods: providers are created by class name from instructions. */
    public interface KeepMethods {
    }
}
