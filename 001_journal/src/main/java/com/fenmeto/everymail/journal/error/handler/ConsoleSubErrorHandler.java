/*
 * Reports errors to standard error and warnings to standard output, printing the message and then
 * the stack trace; the hash argument is ignored.
 */
package com.fenmeto.everymail.journal.error.handler;

/***
 * A (somewhat specialized) IErrorHandler that outputs reports to the console
 *
 */
public class ConsoleSubErrorHandler extends AbstractErrorHandler {
    private static final long serialVersionUID = -3811343770987280887L;

    @Override
    public boolean handleError(Throwable e, String message, String hash) {
        System.err.println(message);
        e.printStackTrace(System.err);
        // Returns true, so callers continue processing after every error.
        return true;
    }

    @Override
    public void handleWarning(Throwable e, String message, String hash) {
        System.out.println(message);
        e.printStackTrace(System.out);
    }    
}
