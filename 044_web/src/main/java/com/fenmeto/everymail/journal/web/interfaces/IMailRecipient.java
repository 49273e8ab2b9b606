/*
 * Recipient address tagged TO, CC or BCC, and Comparable so recipients can be sorted or kept in
 * sorted sets.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import javax.mail.internet.InternetAddress;

public interface IMailRecipient extends Comparable<IMailRecipient>
{
    public enum Type
    {
        TO, CC, BCC
    }

    public InternetAddress getAddress();
    public Type getRecipientType();
}
