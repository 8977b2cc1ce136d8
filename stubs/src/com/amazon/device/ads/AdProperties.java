// Stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.amazon.device.ads;

/** Properties of a loaded ad, passed to onAdLoaded. The stand-in's ads have none. */
public class AdProperties {
}
