/*
 * Returns a new ExchangeMailFileWriter on each call. The session and server passed in do not
 * affect the result.
 */
package com.fenmeto.everymail.journal.web.transfer.factory;

import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.interfaces.IMailFileWriter;
import com.fenmeto.everymail.journal.web.transfer.io.ExchangeMailFileWriter;

import org.hibernate.Session;

public class MailFileWriterFactory {

    public IMailFileWriter getMailWriter(Session session, MailServer server) throws Exception {
        return new ExchangeMailFileWriter();
    }
}
