/*
 * Extra email address of a mailbox, listed by getMailboxAliases.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IMailboxAlias
{
  public String getEmailAddress();
}
