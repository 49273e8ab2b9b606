/*
 * Checks the archive server loaded from the database. An inactive server gives SKIPPED. For an
 * active one, the transfer adapter chosen for that server must authenticate it: true gives
 * SUCCESS, false gives FAIL with a fixed message. Exceptions thrown here are turned into FAIL by
 * AbstractSessionTester.
 */
package com.fenmeto.everymail.journal.web.diagnostics.tester;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.diagnostics.GenericTestResult;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;

import org.hibernate.Session;

/**
 * Verify the default archive server provides a valid access mechanism
 */
public class ArchiveServerTest extends AbstractSessionTester {

	@Override
	public void test(Session session, GenericTestResult result)
			throws ExchangeSyncException {
		ArchiveServerService service = ServiceLocator.locate(ArchiveServerService.class);
		
		ArchiveServer server = service.loadArchiveServer(session);
		
		if (server.isActive()) {
			// The same server object is passed as both arguments to authenticate, and the adapter
			// is chosen by the factory from that server.
			if (TransferAdapterFactory.getInstance().getAdapter(server).authenticate(server, server)) {
				result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SUCCESS);
			} else {
				result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.FAIL);
				result.setMessage("Authentication Failed or Connection Error");
			}
		} else {
			result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SKIPPED);
			result.setMessage("Archive server inactive");
		}
	}
}
