/*
 * Turns the status returned by DerbyService.testDB into a diagnostic result. OK becomes SUCCESS,
 * while NOT_FOUND, CORRUPT and UNKNOWN each become FAIL with the status's last error as the
 * message. The session supplied by the base class is not used.
 */
package com.fenmeto.everymail.journal.web.diagnostics.tester;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.diagnostics.GenericTestResult;
import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;
import com.fenmeto.everymail.journal.web.model.DerbyService;
import com.fenmeto.everymail.journal.web.util.DBStatus;

import org.hibernate.Session;

/**
 * Test to verify database integrity
 */
public class DBIntegrityTest extends AbstractSessionTester {

	@Override
	public void test(Session session, GenericTestResult result)
			throws ExchangeSyncException {
		DerbyService service = ServiceLocator.locate(DerbyService.class);

		DBStatus status = service.testDB();

		// A status value other than these four leaves the result's outcome unset, and the base
		// class returns it as it is.
		switch (status.getStatus()) {
			case OK : {
				result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SUCCESS);
				break;
			}
			
			case NOT_FOUND : {
				result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.FAIL);
				result.setMessage(status.getLastError());
				break;
			}

			case CORRUPT : {
				result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.FAIL);
				result.setMessage(status.getLastError());
				break;
			}

			case UNKNOWN : {
				result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.FAIL);
				result.setMessage(status.getLastError());
				break;
			}

		}
	}
}
