/*
 * Credentials extended with a mailbox name and host; IMailStoreFlavor creates fresh instances.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IMailStoreAuthenticator extends IAuthenticator
{
  public String getMailboxName();
  public void setMailboxName(String mailboxName);

  public void setHost(String host);
  public String getHost();
}
