package com.fenmeto.everymail.journal.interfaces;

import java.io.Serializable;

/***
 * This interface enables handling of errors and warnings.
 *
 */
public interface IErrorHandler extends Comparable<IErrorHandler>, Serializable {
    /**
     * Handle the error.
     *
     * @param e a runtime exception that describes the error
     * @param message a more human readable error message
     * @param hash an easily reportable (to a client) hexified message-digest
     *        value, suitable for support cases
     * @return true if this indicates processing should continue,
     *         false if it should stop
     */
    boolean handleError(Throwable e, String message, String hash);

    /**
     * Handle the warning.
     *
     * @param e    a runtime exception that describes the warning
     * @param message a more human readable warning message
     * @param hash    an easily reportable (to a client) hexified message-digest
     *                value, suitable for support cases
     */
    void handleWarning(Throwable e, String message, String hash);

    /**
     * Determines the 'weight' of this error handler, as a way to order a
     * chain of error handlers where some are more imperative to be run than
     * others.  Negative values can be used as well to define precedence.
     *
     * @return the priority of this error handler
     */
    int getPriority();
}
