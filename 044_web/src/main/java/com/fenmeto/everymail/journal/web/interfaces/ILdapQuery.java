package com.fenmeto.everymail.journal.web.interfaces;

public interface ILdapQuery {
	/**
	 * Gets the LDAP search base.
	 * 
	 * @return searchBase
	 */
	public String getSearchBase();

	/**
	 * Gets the filter for the LDAP query.
	 */
	public String getFilter();

	/**
	 * Gets the LDAP attributes to return.
	 * @return - returnedAtts 
	 */
	public String[] getAttributes();
}
