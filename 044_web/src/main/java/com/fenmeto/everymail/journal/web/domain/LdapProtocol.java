/*
 * Adds a list of LDAP servers to Protocol, plus three directory-type name constants whose values
 * match their own names.
 */
package com.fenmeto.everymail.journal.web.domain;

import java.util.List;

public class LdapProtocol extends Protocol {

	private static final long serialVersionUID = -8968252257128470203L;

	public static final String ACTIVE_DIRECTORY = "ACTIVE_DIRECTORY";
	public static final String GENERIC = "GENERIC";
	public static final String X400 = "X400";
	
	/**
	 * Null until setServers is called; stored by reference.
	 */
	private List<LdapServer> servers;
	
	public List<LdapServer> getServers() {
		return servers;
	}

	public void setServers(List<LdapServer> servers) {
		this.servers = servers;
	}

}
