/*
 * Reads the set of mail domains either from a configured mail server or straight from an LDAP host
 * using given credentials and a connection adapter.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import java.util.Set;

public interface IMailDomainAdapter
{
  public Set<String> getDomains(IMailServer mailServer) throws ExchangeSyncException;
  public Set<String> getDomains(ILdapHost host, IAuthenticator auth, IConnectionAdapter adapter) throws ExchangeSyncException;
}
