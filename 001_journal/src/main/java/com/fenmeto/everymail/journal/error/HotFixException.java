package com.fenmeto.everymail.journal.error;

/***
 * An exception that is thrown if something fails to happen during the
 * processing of the HotFix.
 *
 */
public class HotFixException extends ExchangeSyncException {
    /**
     * Base for hotfix failures. Catching it also catches HotfixAlreadyAppliedException.
     */
    private static final long serialVersionUID = -2275916506985146231L;

    public HotFixException() {
        super();
    }

    public HotFixException(String message, Throwable cause) {
        super(message, cause);
    }

    public HotFixException(String message) {
        super(message);
    }

    public HotFixException(Throwable cause) {
        super(cause);
    }
}
