/*
 * Configured mail server: host, server type, journal mailbox, and separate journal and backup
 * credentials.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IMailServer
{
  public IMailServerType getMailServerType();
  public IAuthenticator getBackupAuthenticator();
  public IAuthenticator getJournalAuthenticator();
  public String getHost();
  public IMailbox getJournal();
}
