/*
 * Gathers the email domains of a mail server by asking each of its LDAP servers in turn. For each
 * server, the class named by its protocol is created by reflection, connected, and asked for the
 * domains under the DN that LDAPUtils builds. It is disconnected in a finally block. The results
 * from all servers are merged into one set.
 */
package com.fenmeto.everymail.journal.web.adapter.domain;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.domain.LdapServer;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.IConnectionAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IDomainLdapAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;
import com.fenmeto.everymail.journal.web.interfaces.IMailDomainAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailServer;
import com.fenmeto.everymail.journal.web.util.LDAPUtils;
import com.fenmeto.util.EmptyUtil;

import java.util.List;
import java.util.Set;

public class ExchangeDomainAdapter implements IMailDomainAdapter {

	@Override
	public Set<String> getDomains(IMailServer m) throws ExchangeSyncException {
		// Stays null when the server lists no LDAP servers or every server returns null.
		Set<String> domains = null;
		if (m instanceof MailServer) {
			MailServer server = (MailServer) m;
			List<LdapServer> servers = server.getLdapServers();
			if (!EmptyUtil.isEmpty(servers)) {
				Set<String> d = null;
				for (LdapServer ldap: servers) {
					d = getDomains(ldap, ldap.getDomainAuthenticator(), ldap.getProtocol());					
					// The first non-null set becomes the result and later sets are added into it;
					// for example {a.com}, null and {b.com} give {a.com, b.com}.
					if (domains == null) {
						domains = d;
					} else if (d != null) {
						domains.addAll(d);
					}
				}
			}
		} else {
			throw new ExchangeSyncException(new StringBuilder().append("Invalid object type.  Expected [").append(MailServer.class).append("] but found [").append(m.getClass()).append("]").toString());
		}
		return domains;
	}

	
	@Override
	public Set<String> getDomains(ILdapHost host, IAuthenticator authenticator, IConnectionAdapter adapter) throws ExchangeSyncException {
		Set<String> domains = null;
		IDomainLdapAdapter domainAdapter = null;
		try {
			// getAdapter must name a class with a public no-argument constructor; the reflection
			// errors are wrapped as ExchangeSyncException below.
			Object adapterInstance = Class.forName(adapter.getAdapter()).newInstance();
			if (adapterInstance instanceof IDomainLdapAdapter) {
				domainAdapter = (IDomainLdapAdapter) adapterInstance;
				domainAdapter.connect(host, authenticator);
				domains = domainAdapter.getEmailDomains(LDAPUtils.getDN(host, authenticator));
			} else {
				throw new ExchangeSyncException(new StringBuilder().append("Invalid adapter type.  Expected instance of [").append(IDomainLdapAdapter.class).append("] but found [").append(adapterInstance.getClass()).append("]").toString());
			}	
		} catch (InstantiationException e) {
			throw new ExchangeSyncException(e);
		} catch (IllegalAccessException e) {
			throw new ExchangeSyncException(e);
		} catch (ClassNotFoundException e) {
			throw new ExchangeSyncException(e);
		} finally {
			// domainAdapter is set only after the type check passes, so a failed cast has nothing
			// to disconnect. Once set, the adapter is disconnected even when connect or the domain
			// query throws.
			if (domainAdapter != null) {
				domainAdapter.disconnect();
			}
		}
		return domains;
	}
}
