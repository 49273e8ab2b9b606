/*
 * Host addressed by a connection string, with a secure flag, a mailbox name and a folder; only the
 * folder has no setter.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IMailStoreHost extends IHost
{
    public String getConnectionString();
    public void setConnectionString(String url);
    public boolean isSecure();
    public void setSecure(boolean secure);
    
    public String getFolder();
    public String getMailbox();
    public void setMailbox(String mailboxName);
}
