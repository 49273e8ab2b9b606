/*
 * Adds no members; every behaviour comes unchanged from GenericLdapHost.
 */
package com.fenmeto.everymail.journal.web.adapter.ldap.activedirectory;

import com.fenmeto.everymail.journal.web.adapter.ldap.generic.GenericLdapHost;

public class ADLdapHost extends GenericLdapHost
{

}
