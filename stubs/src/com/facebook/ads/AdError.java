// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.facebook.ads;

/**
 * Load errors. Only these constants exist, so errors compare by identity. INVALID_PLACEMENT_ID is
 * what the stand-in gives for an empty placement id.
 */
public class AdError {
    public static final AdError INTERNAL_ERROR = new AdError("Internal error");
    public static final AdError NO_FILL = new AdError("No fill");
    public static final AdError NETWORK_ERROR = new AdError("Network error");
    public static final AdError SERVER_ERROR = new AdError("Server error");
    public static final AdError INVALID_PLACEMENT_ID = new AdError("Invalid placement id");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
