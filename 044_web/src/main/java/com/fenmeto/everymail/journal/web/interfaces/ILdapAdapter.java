package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

import java.util.Collection;

/**
 * The adapter holds state. getUser, list and listMembers take no connection argument, so they use
 * the connection opened by connect until disconnect is called.
 */
public interface ILdapAdapter {
	//
	// ldap connection
	//
	/**
	 * Connects to the host using the specified authentication.
	 * 
	 * @param host_ - ldap host
	 * @param authenticator_ - ldap authenticator
	 */
	public void connect(ILdapHost host_, IAuthenticator authenticator_) throws ExchangeSyncException;
	
	/**
	 * Disconnects the current connection.
	 * 
	 */
	public void disconnect() throws ExchangeSyncException;	
		
	//
	// ldap lookup 
	//
	/**
	 * Gets ldap user by name.
	 * 
	 * @param name_
	 */
	public ILdapUser getUser(String name_) throws ExchangeSyncException;
	
	/**
	 * Searches for users meeting the specified query.
	 * 
	 * @param query_ - ldap query
	 * @return - collection of ILdapUser
	 */
	public Collection<ILdapUser> list(ILdapQuery query_) throws ExchangeSyncException;

	/**
	 * Obtains the list of users for a distribution list.
	 * 
	 * @param query_
	 * @param dl_
	 * @return - collection of ILdapUser
	 */
	public Collection<ILdapUser> listMembers(ILdapQuery query_, ILdapUser dl_) throws ExchangeSyncException;
}
