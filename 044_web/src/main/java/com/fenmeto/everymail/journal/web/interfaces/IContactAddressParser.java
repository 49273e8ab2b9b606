/*
 * Resolves an address-book entry, given table number and entry id, to an SMTP address.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IContactAddressParser
{
  /**
   * Declared to throw any Exception, so callers must handle every failure type.
   */
  public String getSMTPAddress(String tableNumber, String entryId) throws Exception;    
}
