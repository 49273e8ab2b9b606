/*
 * Mutable holder for a diagnostic outcome and its message. A test fills it through the setters,
 * and callers read it back through the tester result interface. Both fields are null until set.
 */
package com.fenmeto.everymail.journal.web.diagnostics;

import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;

/**
 * A generic diagnostic tester result implementation
 */
public class GenericTestResult implements IDiagnosticTester.IDiagnosticTesterResult {

	private DiagnosticResult result;
	private String message;

	@Override
	public String getMessage() {
		return this.message;
	}

	@Override
	public DiagnosticResult getResult() {
		return this.result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(DiagnosticResult result) {
		this.result = result;
	}
}
