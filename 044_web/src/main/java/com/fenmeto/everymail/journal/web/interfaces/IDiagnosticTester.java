/*
 * Runs one diagnostic check and returns a nested result with one of four outcomes and a message; a
 * failure to run the check can arrive as ExchangeSyncException instead.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

public interface IDiagnosticTester {
    public final static int FIRST_SEQUENCE = 1;
    
    public IDiagnosticTesterResult test() throws ExchangeSyncException;
    
    public static interface IDiagnosticTesterResult {
        /**
         * SKIPPED and INCOMPLETE let a tester report outcomes that are neither pass nor fail.
         */
        public static enum DiagnosticResult {
            SUCCESS, FAIL, SKIPPED, INCOMPLETE
        }

        public DiagnosticResult getResult();
        public String getMessage();
    }
}
