/*
 * Connects to each enabled mail server for backup and disconnects again. Any connection error
 * propagates, so AbstractSessionTester reports FAIL. SUCCESS requires every server to connect, and
 * no enabled servers gives SKIPPED.
 */
package com.fenmeto.everymail.journal.web.diagnostics.tester;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.diagnostics.GenericTestResult;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;
import com.fenmeto.everymail.journal.web.model.MailServerService;
import com.fenmeto.util.EmptyUtil;

import java.util.List;

import org.hibernate.Session;

/**
 * Test to validate mail servers perform as promised
 */
public class MailServerTest extends AbstractSessionTester {

	@Override
	public void test(Session session, GenericTestResult result)
			throws ExchangeSyncException {

		MailServerService service = ServiceLocator.locate(MailServerService.class);
		
		List<MailServer> servers = service.listEnabled(session, true);
		if (!EmptyUtil.isEmpty(servers)) {
			MailStore store = null;

			for (MailServer server : servers) {
				try {
					// If the constructor throws, store is still null from the previous reset, so
					// the finally block skips disconnect.
					store = new MailStore(server, session);
					store.connectForBackup();
				} finally {
					if (store != null) {
						store.disconnect();
					}
					// Cleared so that a constructor failure on the next server does not disconnect
					// this store a second time.
					store = null;
				}
			}

			result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SUCCESS);
		} else {
			result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SKIPPED);
			result.setMessage("No active mail servers");
		}

	}
}
