package com.cyleno.mediation;

/**
 * Thrown for mediation instructions that cannot be used. isErrorNoMagic() is true when the text
 * does not start with the magic line at all.
 */
public class MediationInstructionsSyntaxException extends Exception {
    private final boolean isErrorNoMagic;

    public MediationInstructionsSyntaxException(String message, boolean isErrorNoMagic) {
        super(message);
        this.isErrorNoMagic = isErrorNoMagic;
    }

    public boolean isErrorNoMagic() {
        return isErrorNoMagic;
    }
}
