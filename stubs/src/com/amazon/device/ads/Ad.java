// Stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.amazon.device.ads;

/** An ad object, passed back in every listener callback. */
public interface Ad {
}
