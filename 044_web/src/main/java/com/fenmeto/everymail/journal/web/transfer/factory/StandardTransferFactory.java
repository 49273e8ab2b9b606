/*
 * Transfer factory for non-envelope messages. The transfer file is compressed from the message's
 * local file, and envelope data comes from the flavor's standard parser. The transfer message id
 * is always the stored one, even when the server has envelope journaling on. The sent date and
 * sender address still follow the inherited journal check.
 */
package com.fenmeto.everymail.journal.web.transfer.factory;

import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailParser;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class StandardTransferFactory extends AbstractTransferFactory {

    Logger logger = Logger.getLogger(StandardTransferFactory.class);

    public StandardTransferFactory(IMailStoreFlavor flavor) {
        super(flavor);
    }

    public StandardTransferFactory(MailServer server, IMailStoreFlavor flavor) {
        super(server, flavor);
    }

    /**
     * The mail item is not read, so the local file is the only source. The input stream is closed
     * after compression whether or not compression succeeds.
     */
    @Override
    public File getTransferFile(ITransferMailItem mail, Message message) throws Exception {
        InputStream in = new FileInputStream(message.getLocalPath());

        try {
            return getTransferFile(message, in);
        } finally {
            IOUtils.closeQuietly(in);
        }

    }

    @Override
    protected IEnvelopeMailParser getParser() throws Exception {
        return flavor.getStandardParser();
    }

    @Override
    public String getTransferMessageId(ITransferMailItem item, Message message) throws Exception {
        return message.getMessageId();
    }
}
