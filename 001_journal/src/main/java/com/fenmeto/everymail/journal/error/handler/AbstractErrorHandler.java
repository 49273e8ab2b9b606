package com.fenmeto.everymail.journal.error.handler;

import com.fenmeto.everymail.journal.interfaces.IErrorHandler;

/***
 * Base of the error handlers: orders them by priority, then by class name, so that handlers of
 * different classes never count as one in ErrorHandler's set.
 */
public abstract class AbstractErrorHandler implements IErrorHandler {
    private static final long serialVersionUID = 1L;

    public int getPriority() {
        return 0;
    }

    public int compareTo(IErrorHandler other) {
        int result = getPriority() - other.getPriority();
        return result != 0 ? result : getClass().getName().compareTo(other.getClass().getName());
    }
}
