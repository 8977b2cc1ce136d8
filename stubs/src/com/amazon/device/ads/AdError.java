// Stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.amazon.device.ads;

public class AdError {

    public enum ErrorCode {
        INTERNAL_ERROR,
        REQUEST_ERROR,
        NETWORK_ERROR,
        NO_FILL
    }

    private final ErrorCode code;
    private final String message;

    public AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
