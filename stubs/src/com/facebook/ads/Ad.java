// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here).
// Only the members the library calls.
package com.facebook.ads;

/** An ad object, passed back in every listener callback. */
public interface Ad {
}
