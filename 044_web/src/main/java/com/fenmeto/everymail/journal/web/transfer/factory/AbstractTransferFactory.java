/*
 * Builds the transfer payload for a stored message. It copies dates, sender, subject, hash and
 * mailbox details from the message record, takes the envelope sender and recipients from a parser
 * that subclasses supply, and attaches a gzip-compressed copy of the message content written
 * beside the message's local file. Subclasses choose the stream that gets compressed by overriding
 * getTransferFile(ITransferMailItem, Message), and they choose the parser through getParser. The
 * message id, sent date and sender address for transfer come from the mail for transfer only when
 * a server is set, the message is a journal and envelope journaling is on. Otherwise they come
 * from the message record.
 */
package com.fenmeto.everymail.journal.web.transfer.factory;

import com.fenmeto.everymail.journal.payload.interfaces.IResultHeader;
import com.fenmeto.everymail.journal.payload.payload.TransferPayload;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailData;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailParser;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFlavor;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAuthentication;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferMailItem;
import com.fenmeto.everymail.journal.web.interfaces.ITransferServer;
import com.fenmeto.everymail.journal.web.transfer.data.GenericTransferMailItem;
import com.fenmeto.io.StreamPipe;
import com.fenmeto.mail.SMTPMail;
import com.fenmeto.util.RandomGUID;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

import javax.mail.Address;
import javax.mail.internet.InternetAddress;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public abstract class AbstractTransferFactory implements ITransferFactory {

    private static final Logger logger = Logger.getLogger(AbstractTransferFactory.class);

    /**
     * Both may be null when the object is built through the shorter constructors. The
     * envelope-journal checks below treat a null server as journaling off.
     */
    protected IMailStoreFlavor flavor = null;
    protected MailServer server = null;

    public AbstractTransferFactory() {
        this(null, null);
    }

    public AbstractTransferFactory(IMailStoreFlavor flavor) {
        this(null, flavor);
    }

    public AbstractTransferFactory(MailServer server, IMailStoreFlavor flavor) {
        this.flavor = flavor;
        this.server = server;
    }

    /**
     * Writes in, compressed, to a new file with a random GUID name and a .zip suffix, in the
     * directory that holds the message's local file. The file holds gzip data, not a zip archive.
     * The caller keeps the input stream and must close it.
     */
    protected File getTransferFile(Message message, InputStream in) throws Exception {

        File dir = new File(message.getLocalPath()).getParentFile();

        /* Generate the name of the compressed file */
        String zipName = RandomGUID.getInstance().getRandomGUID() + ".zip";
        File zip = new File(dir.getAbsoluteFile(), zipName);

        FileOutputStream fout = new FileOutputStream(zip);
        // Tracks the outermost open stream, so the finally block closes the gzip stream if an error
        // leaves it open. If the gzip stream could not be created, only the file stream is closed.
        Closeable closeable = fout;
        try {

            GZIPOutputStream zout = new GZIPOutputStream(fout);
            closeable = zout;

            StreamPipe.pipe(in, zout, 2048);

            // finish writes the gzip trailer into the file stream, and sync forces those bytes to
            // disk before the file is returned. After that, close has nothing left to flush.
            zout.finish();
            fout.getFD().sync();
            zout.close();

        } finally {
            // After a successful close, this second close does no harm. When an error occurs, it
            // closes whatever is still open and swallows any close failure, so the original
            // exception propagates.
            IOUtils.closeQuietly(closeable);
        }

        return zip;
    }

    /**
     * Declared final, so subclasses cannot change the payload layout. They steer it only through
     * getTransferFile and getParser.
     */
    @Override
    public final TransferPayload getTransferPayload(ITransferMailItem mail, Message message, ITransferServer server, ITransferAuthentication auth) throws Exception {

        TransferPayload payload = new TransferPayload();
        String strDateSent = null;
        String strDateReceived = null;

        // The shared format object is locked while formatting, so concurrent payload builds never
        // use it at the same time.
        synchronized (IResultHeader.DATE_FORMAT) {
            if(message.getDateSent() != null) {
                strDateSent = IResultHeader.DATE_FORMAT.format(message.getDateSent());
            }

            if(message.getDateReceived() != null) {
                strDateReceived = IResultHeader.DATE_FORMAT.format(message.getDateReceived());
            }
        }


        // A missing date is sent as an empty string, never as null.
        if(strDateSent == null) {
            strDateSent = "";
        }


        if(strDateReceived == null) {
            strDateReceived = "";
        }

        payload.setCompressed(true);
        payload.setDateReceived(strDateReceived);
        payload.setDateSent(strDateSent);
        payload.setUsername(auth.getUsername());
        payload.setPassword(auth.getPassword());
        payload.setName(message.getSenderName());
        payload.setEmailAddress(message.getSenderAddress());
        payload.setSubject(message.getSubject());
        payload.setHash(message.getHash());
        payload.setMessageId(message.getMessageId());
        // The byte count is sent as text, for example a message of 1024 bytes becomes "1024".
        payload.setBytes(String.valueOf(message.getBytes()));

        // An imported message goes to the mailbox of its import source's owner. When the source
        // has no owner, the authenticating username is used instead, and an info line is logged.
        if(message.isImported()) {

            if(message.getImportSource().getOwner() != null) {
                payload.setMailbox(message.getImportSource().getOwner().getEmailAddress());
            } else {
                logger.info("No default mailbox nominated for imported message [" + message.getIdAsString() + "].  Reverting to authenticator mailbox [" + auth.getUsername() + "]");
                payload.setMailbox(auth.getUsername());
            }

        } else {
            payload.setMailbox(message.getMailbox().getEmailAddress());
        }

        // Envelope data is parsed from the original mail, not from the mail for transfer. For an
        // envelope journal, that means the outer journal message supplies the envelope.
        IEnvelopeMailData envelope = getEnvelopeData(mail.getOriginalMail(), message);

        payload.setEnvelopeRecipients(envelope.getEnvelopeRecipients());
        payload.setEnvelopeSender(envelope.getEnvelopeSender());
        // The compressed file is written last, so if parsing or any earlier step throws, no file
        // is created.
        payload.setFile(this.getTransferFile(mail, message));

        return payload;
    }

    /**
     * By default the same mail fills both roles. Envelope journaling overrides this to split them.
     */
    @Override
    public ITransferMailItem getTransferMailItem(SMTPMail mail, Message message) throws Exception {
        return new GenericTransferMailItem(mail);
    }

    /**
     * Each call obtains its parser from getParser again.
     */
    @Override
    public IEnvelopeMailData getEnvelopeData(SMTPMail mail, Message message) throws Exception {
        IEnvelopeMailParser parser = getParser();
        IEnvelopeMailData data = parser.parse(mail, message);
        return data;
    }

    /**
     * For example, with a server that has envelope journaling on and a journal message, the
     * Message-ID comes from the mail for transfer. With no server, it is always the stored id.
     */
    @Override
    public String getTransferMessageId(ITransferMailItem item, Message message) throws Exception {

        if(server != null && message.isJournal() && server.isEnvelopeJournalingEnabled()) {
            return item.getMailForTransfer().getMessageID();
        } else {
            return message.getMessageId();
        }

    }

    @Override
    public Date getTransferDateSent(ITransferMailItem item, Message message) throws Exception {

        if(server != null && message.isJournal() && server.isEnvelopeJournalingEnabled()) {
            return item.getMailForTransfer().getSentDate();
        } else {
            return message.getDateSent();
        }
    }

    /**
     * The sender returned for the mail for transfer must be an InternetAddress, or the cast
     * throws.
     */
    @Override
    public String getTransferSenderAddress(ITransferMailItem item, Message message) throws Exception {
        if(server != null && message.isJournal() && server.isEnvelopeJournalingEnabled()) {
            Address address =  item.getMailForTransfer().getSenderSafe();
            InternetAddress iAddress = (InternetAddress) address;
            return iAddress.getAddress();
        } else {
            return message.getSenderAddress();
        }

    }

    /**
     * Supplies the parser that getEnvelopeData uses.
     */
    protected abstract IEnvelopeMailParser getParser() throws Exception;
}
