package com.cyleno.mediation;

/**
 * Failure reasons passed to onFailedToLoad. Mediation code uses UNKNOWN for its own failures.
 */
public enum AdError {
    NO_FILL,            // couldn't fill

    NETWORK_ERROR,      // IO error
    INVALID_REQUEST,    // invalid ad request, possibly an incorrect ad Id or an ad Id that was not authorized
    INTERNAL_ERROR,     // invalid response, probably an issue with our code
    SERVER_ERROR,       // something went wrong with the ad network server
    UNKNOWN;            // unknown error
}
