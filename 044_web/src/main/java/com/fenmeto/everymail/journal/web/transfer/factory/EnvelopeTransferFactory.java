/*
 * Handles envelope journal messages, where the message to transfer travels as a message/rfc822
 * attachment inside the journal mail. getTransferMailItem loads that attachment into its own mail
 * and pairs it with the journal mail. getTransferFile compresses the attachment's raw content.
 * Both fall back to the whole journal message when no such attachment is found. Envelope data
 * comes from the flavor's envelope parser.
 */
package com.fenmeto.everymail.journal.web.transfer.factory;

import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailParser;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.transfer.data.EnvelopeTransferMailItem;
import com.fenmeto.mail.Attachment;
import com.fenmeto.mail.SMTPMail;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Part;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class EnvelopeTransferFactory extends AbstractTransferFactory {

    private static final Logger logger = Logger.getLogger(EnvelopeTransferFactory.class);

    public EnvelopeTransferFactory(IMailStoreFlavor flavor) {
        super(flavor);
    }

    public EnvelopeTransferFactory(MailServer server,IMailStoreFlavor flavor) {
        super(server, flavor);
    }

    @Override
    protected IEnvelopeMailParser getParser() {
        return this.flavor.getEnvelopeParser();
    }


    /**
     * Source order: the rfc822 attachment of the original mail, then the local file if it exists,
     * then the original mail's own content. The chosen stream is closed after compression, whether
     * or not compression succeeds.
     */
    @Override
    public File getTransferFile(ITransferMailItem mail, Message message) throws Exception {

        Part aPart = getRFC822Attachment(mail.getOriginalMail());
        InputStream in;

        if(aPart == null) {

            logger.warn("Failed to locate RFC822 attachment in envelope journal.  Reverting to parent message");
            File local = new File(message.getLocalPath());

            if(local.exists()) {
                in = new FileInputStream(message.getLocalPath());
            } else {
                in = mail.getOriginalMail().getMessage().getDataHandler().getInputStream();
            }

        } else {
            in = aPart.getDataHandler().getInputStream();
        }


        try {
            return getTransferFile(message, in);
        } finally {
            IOUtils.closeQuietly(in);
        }

    }

    /**
     * When an attachment is found, the returned item holds both the journal mail and the mail
     * loaded from the attachment, and it closes both. Otherwise the inherited single-mail item is
     * returned.
     */
    @Override
    public ITransferMailItem getTransferMailItem(SMTPMail mail, Message message) throws Exception {
        Part aPart = getRFC822Attachment(mail);

        if(aPart == null) {

            logger.warn("Expected a MIME attachment for envelope journal message but none was found.  Reverting to original message.");
            return super.getTransferMailItem(mail, message);
        }

        SMTPMail attachMail = new SMTPMail();
        attachMail.loadFromStream(aPart.getDataHandler().getInputStream());
        return new EnvelopeTransferMailItem(mail, attachMail);
    }

    /**
     * Returns the first attachment in list order whose type is message/rfc822, or null when there
     * are no attachments or none match. Having more than one attachment only logs a warning before
     * the scan. For example, with three attachments where the second is rfc822, the second is
     * returned.
     */
    private Part getRFC822Attachment(SMTPMail mail) throws MessagingException {
        List<Attachment> attachments = mail.getAttachments();

        if (!EmptyUtil.isEmpty(attachments)) {

            if(attachments.size() > 1) {

                logger.warn(
                        new StringBuilder("Envelope journal message should only have one attachment but ")
                                .append(attachments.size())
                                .append(" were found.  Looking for match on RFC821 content type...")
                                .toString()
                );
            }


            for (Attachment attachment : attachments) {

                if (attachment.getPart().isMimeType("message/rfc822")) {
                    return attachment.getPart();
                }
            }
        } else {
            logger.warn("Expected a MIME attachment for envelope journal message but none was found.  Reverting to original message.");
            return null;
        }

        return null;
    }
}
