/*
 * Contact that is also a mail store item, carrying path, id and session.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface IMailStoreContact extends IMailStoreItem, IContact
{

}
