/*
 * Names a connection adapter as a string, passed to IMailDomainAdapter.getDomains with an LDAP
 * host.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IConnectionAdapter
{
    public String getAdapter();
}
