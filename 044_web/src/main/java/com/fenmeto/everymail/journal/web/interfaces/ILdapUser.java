/*
 * Directory entry for a user or distribution list, with aliases, two enablement flags and a
 * mailbox quota in kilobytes.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import java.util.Collection;

public interface ILdapUser
{
  // basic info
  public String getFullName();
  public String getUserID();
  public String getEmailAddress();
  public boolean isEnabled();
  public boolean isLdapEnabled();
  public Collection<String> getAliases();
  public boolean isDistributionList();

  // quota info
  public long getMailboxQuotaKB();
}
