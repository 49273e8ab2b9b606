/*
 * Links one extra email address to the Mailbox it belongs to, and Mailbox.getAliases reads these
 * through IMailboxAlias.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.interfaces.IMailboxAlias;

public class MailboxAlias extends DomainObject implements IMailboxAlias
{
    private static final long serialVersionUID = -4608781580914917747L;

    private String            emailAddress;
    private Mailbox           mailbox;

    public MailboxAlias()
    {
    }

    /**
     * The address is returned as stored. Trimming, lower-casing and skipping empty values happen
     * only in Mailbox.getAliases.
     */
    public String getEmailAddress()
    {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress)
    {
        this.emailAddress = emailAddress;
    }

    public Mailbox getMailbox()
    {
        return mailbox;
    }

    public void setMailbox(Mailbox mailbox)
    {
        this.mailbox = mailbox;
    }

}
