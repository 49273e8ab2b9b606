/*
 * Runs a diagnostic against the database. test() opens a session from DBService and passes it,
 * with a fresh result, to the subclass's test(Session, GenericTestResult); the session is closed
 * afterwards on every path. Any exception becomes a FAIL result instead of propagating, and a
 * message the subclass already set is kept.
 */
package com.fenmeto.everymail.journal.web.diagnostics.tester;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.diagnostics.GenericTestResult;
import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.util.EmptyUtil;

import org.hibernate.Session;

/**
 * An abstract app test that provides database access
 */
public abstract class AbstractSessionTester implements IDiagnosticTester {

	@Override
	public IDiagnosticTesterResult test() throws ExchangeSyncException {
		Session session = null;
		GenericTestResult result = null;
		try {
			DBService service = ServiceLocator
					.locate(DBService.class);
			session = service.openSession();
			result = new GenericTestResult();
			test(session, result);
		} catch (Exception e) {
			ErrorHandler.handleWarning(e, new StringBuilder("Test [")
					.append(getClass().getSimpleName()).append(
							"] failed to complete").toString());

			// Still null when the failure came from locating the service or opening the session,
			// before the result was created.
			if (result == null) {
				result = new GenericTestResult();
			}

			// If we have an unset message, set a more useful generic one
			if (EmptyUtil.isEmpty(result.getMessage())) {
				String message = null;
				if (ErrorHandler.isNetException(e)) {
					message = ErrorHandler.getNetErrorMessage(e);
				} else {
					message = ErrorHandler.getSimpleErrorMessage(e);
				}
				result.setMessage(message);
			}

			result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.FAIL);
			return result;
		} finally {
			// Runs on both the success and the failure path; the session is still null here if
			// opening it failed.
			DBService.closeSession(session);
		}

		// On success the subclass alone sets the outcome; if it sets none, the returned result has
		// a null outcome.
		return result;
	}

	/**
	 * Builds a standalone result from an outcome and a message; test() itself does not call it.
	 */
	protected IDiagnosticTesterResult getResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult result,
			String message) {
		GenericTestResult r = new GenericTestResult();
		r.setResult(result);
		r.setMessage(message);
		return r;
	}

	public abstract void test(Session session, GenericTestResult result)
			throws ExchangeSyncException;

}
