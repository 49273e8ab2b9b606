/*
 * LDAP host that adds a global port, a domain and a DN.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface ILdapHost extends IHost
{
  public int getGlobalPort();
  public String getDomain();
  public String getDN();
}
