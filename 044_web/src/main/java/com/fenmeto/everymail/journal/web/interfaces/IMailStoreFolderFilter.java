/*
 * Predicate for filtered folder listings and getSubFolders; accept may throw
 * ExchangeSyncException.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;

public interface IMailStoreFolderFilter
{
  public boolean accept(IMailStoreFolder folder) throws ExchangeSyncException;
}
