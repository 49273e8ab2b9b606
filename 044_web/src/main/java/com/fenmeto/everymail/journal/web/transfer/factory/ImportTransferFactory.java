/*
 * Transfer factory for imported messages. The transfer file is compressed from the message's local
 * file, and envelope data comes from a new StandardEnvelopeParser rather than a flavor. The only
 * constructor leaves both flavor and server null, so the inherited journal checks always use the
 * message record.
 */
package com.fenmeto.everymail.journal.web.transfer.factory;

import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailParser;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.transfer.parser.StandardEnvelopeParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class ImportTransferFactory extends AbstractTransferFactory {

    @Override
    protected IEnvelopeMailParser getParser() {
        return new StandardEnvelopeParser();
    }

    /**
     * The mail item is not read. If the local file is missing, FileInputStream throws before any
     * output file is created.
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
}
