package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import java.util.Set;

/**
 * Inherits the connect and disconnect methods from ILdapAdapter.
 */
public interface IDomainLdapAdapter extends ILdapAdapter {
    /**
     * Returns a Set of String representations of the email domains for which 
     * recipients are allowed to exist.
     * @param DN represents the root search base for an ldap user.
     */
    public Set<String> getEmailDomains(String DN) throws ExchangeSyncException;
}
