/*
 * Checks each enabled directory server in turn. It creates the adapter class named by the server's
 * protocol, connects with the server's domain authenticator, runs the global LDAP query and
 * requires at least one user back. The first server that fails throws, and AbstractSessionTester
 * records FAIL. SUCCESS is set only after every server passes, and an empty list gives SKIPPED.
 */
package com.fenmeto.everymail.journal.web.diagnostics.tester;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.ldap.SimpleLdapQuery;
import com.fenmeto.everymail.journal.web.diagnostics.GenericTestResult;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;
import com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ILdapQuery;
import com.fenmeto.everymail.journal.web.interfaces.ILdapUser;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.List;

import org.hibernate.Session;

/**
 * Connect and verify ldap server access results in a valid query
 */
public class LdapServerTest extends AbstractSessionTester {

	@Override
	public void test(Session session, GenericTestResult result)
			throws ExchangeSyncException {

		LdapServerService service = ServiceLocator.locate(LdapServerService.class);
		
		List<LdapServer> servers = service.listEnabled(session, true);
		if (!EmptyUtil.isEmpty(servers)) {
			ILdapAdapter adapter = null;
			
			for (LdapServer server : servers) {

				// A server without a protocol cannot name its adapter class, so the whole test
				// stops here with a message naming that server.
				if (server.getProtocol() == null) {
					throw new ExchangeSyncException(new StringBuilder("Directory Server [")
							.append(server.getName())
							.append("] does not have a designated connection protocol").toString());
				}

				try {
					// Reset at the start of each iteration so that, if creating this server's
					// adapter fails, the finally block does not disconnect the previous server's
					// adapter a second time.
					adapter = null;
					// Creates the adapter by reflection from the class name held by the protocol,
					// which requires a public no-argument constructor. The three reflection
					// exceptions caught below are rewrapped as ExchangeSyncException.
					adapter = (ILdapAdapter) Class.forName(server.getProtocol()
							.getAdapter()).newInstance();
					adapter.connect(server, server.getDomainAuthenticator());

					// Global settings are reloaded for each server, and every server is checked
					// with the same query text.
					GlobalService globalService = ServiceLocator.locate(GlobalService.class);
					GlobalSettings settings = globalService.loadGlobalSettings(session);
					ILdapQuery query = new SimpleLdapQuery(settings.getLdapQuery());
					Collection<ILdapUser> users = adapter.list(query);
					// One user is enough: a query matching three users passes, while zero users or
					// a null collection throw.
					if (users != null && users.size() > 0) {
						// We have at least one result, that's good enough
					} else {
						throw new ExchangeSyncException(new StringBuilder("No results found for ldap query [").append(settings.getLdapQuery()).append("]").toString());
					}
				} catch (InstantiationException e) {
					throw new ExchangeSyncException(e);
				} catch (IllegalAccessException e) {
					throw new ExchangeSyncException(e);
				} catch (ClassNotFoundException e) {
					throw new ExchangeSyncException(e);
				} finally {
					// Runs whether connect, the query or the result check throws, so an adapter
					// that was created is always disconnected.
					if (adapter != null) {
						adapter.disconnect();
					}
				}
			}

			result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SUCCESS);
		} else {
			result.setResult(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SKIPPED);
			result.setMessage("No active directory servers");
		}
	}
}
