package com.fenmeto.everymail.journal.web.adapter.ldap.generic;

import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;

/**
 * Directory credentials (domain, user name and password) given by hand, as the LDAP
 * authentication check builds them. Adds no members to DomainAuthenticator and is never saved.
 */
public class GenericLdapAuthenticator extends DomainAuthenticator
{
	private static final long serialVersionUID = 1L;
}
