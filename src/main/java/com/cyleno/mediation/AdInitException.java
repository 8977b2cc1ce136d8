/*
 * Checked exception holding only a message, declared by MediatedBannerProvider.init.
 */
package com.cyleno.mediation;

public class AdInitException extends Exception {
    public AdInitException(String msg) {
        super(msg);
    }
}
