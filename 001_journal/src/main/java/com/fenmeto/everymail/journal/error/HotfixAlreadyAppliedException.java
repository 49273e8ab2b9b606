package com.fenmeto.everymail.journal.error;

/***
 * An exception thrown when a hotfix is about to be applied, but has
 * already been applied.
 *
 */
public class HotfixAlreadyAppliedException extends HotFixException {
    /**
     * Extends HotFixException, so a catch of HotFixException also catches this. Catch this type
     * first to treat a repeat application separately.
     */
    private static final long serialVersionUID = -6937796704630535812L;

    public HotfixAlreadyAppliedException() {
        super();
    }

    public HotfixAlreadyAppliedException(String message, Throwable cause) {
        super(message, cause);
    }

    public HotfixAlreadyAppliedException(String message) {
        super(message);
    }

    public HotfixAlreadyAppliedException(Throwable cause) {
        super(cause);
    }
}
