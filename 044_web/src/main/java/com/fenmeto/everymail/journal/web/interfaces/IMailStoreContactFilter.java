/*
 * Predicate for the filtered listContacts overloads; accept may throw ExchangeSyncException while
 * checking a contact.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

public interface IMailStoreContactFilter
{      
    public boolean accept(IMailStoreContact contact) throws ExchangeSyncException;
}
