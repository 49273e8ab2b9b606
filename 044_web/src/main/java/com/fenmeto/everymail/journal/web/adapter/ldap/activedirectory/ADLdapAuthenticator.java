/*
 * Declares no members, so all its behaviour is inherited unchanged from GenericLdapAuthenticator.
 */
package com.fenmeto.everymail.journal.web.adapter.ldap.activedirectory;

import com.fenmeto.everymail.journal.web.adapter.ldap.generic.GenericLdapAuthenticator;

public class ADLdapAuthenticator extends GenericLdapAuthenticator
{

}
