/*
 * Record for a mailbox or distribution list: login credentials, address and aliases, member
 * mailboxes, access path, status flags and its mail server's id. It is Comparable, so mailboxes
 * can be sorted.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import java.io.Serializable;
import java.util.Collection;

public interface IMailbox extends Comparable<IMailbox>
{
    public String getUsername();
    public String getPassword();
    public String getEmailAddress();
    public String getName();
    public Collection<? extends IMailboxAlias> getMailboxAliases();
    public Collection<? extends IMailbox> getMembers();
    public boolean isTransferred();
    public boolean isEnabled();
    public String getMailboxAccessPath();
    public boolean isDistributionList();
    public Serializable getMailServerId();
}
