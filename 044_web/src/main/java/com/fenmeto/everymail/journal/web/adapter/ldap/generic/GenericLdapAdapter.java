/*
 * Implements the LDAP adapter contract with no behaviour: connecting and disconnecting do nothing,
 * and every lookup or listing answers null instead of a user or a collection. Nothing is kept
 * between calls, so any call order is accepted and repeated connects or disconnects have no
 * effect. Callers taking results from this adapter must cope with null rather than an empty
 * collection.
 */
package com.fenmeto.everymail.journal.web.adapter.ldap.generic;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.interfaces.IAuthenticator;
import com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ILdapHost;
import com.fenmeto.everymail.journal.web.interfaces.ILdapQuery;
import com.fenmeto.everymail.journal.web.interfaces.ILdapUser;

import java.util.Collection;

/**
 * LDAP adapter stub whose operations do nothing and return null.
 */
public class GenericLdapAdapter implements ILdapAdapter {

	public GenericLdapAdapter() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter#connect(com.fenmeto.everymail.journal.web.interfaces.ILdapHost, com.fenmeto.everymail.journal.web.interfaces.IAuthenticator)
	 */
	@Override
	public void connect(ILdapHost host, IAuthenticator authenticator) throws ExchangeSyncException {
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter#disconnect()
	 */
	@Override
	public void disconnect() throws ExchangeSyncException {
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter#getUser(java.lang.String)
	 */
	@Override
	public ILdapUser getUser(String userName) throws ExchangeSyncException {
		// Null even for a user name that a directory would hold; no lookup happens and the
		// argument is never read.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter#list(com.fenmeto.everymail.journal.web.interfaces.ILdapQuery)
	 */
	@Override
	public Collection<ILdapUser> list(ILdapQuery query) throws ExchangeSyncException {
		// Null, not an empty collection, whatever the query, so iterating the result without a
		// null check throws NullPointerException.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ILdapAdapter#listMembers(com.fenmeto.everymail.journal.web.interfaces.ILdapQuery, com.fenmeto.everymail.journal.web.interfaces.ILdapUser)
	 */
	@Override
	public Collection<ILdapUser> listMembers(ILdapQuery query, ILdapUser user) throws ExchangeSyncException {
		return null;
	}

}
