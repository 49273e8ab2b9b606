/*
 * Payload whose command is fixed to "dupe". It carries sender, subject, hash, message ID, mailbox
 * and a send date. The date is held as a string in the IResultHeader.DATE_FORMAT pattern.
 * setDateSentFromDate writes it and getDateSentAsDate reads it back, and both lock the one shared
 * formatter.
 */
package com.fenmeto.everymail.journal.payload.payload;

import com.fenmeto.everymail.journal.payload.interfaces.IPayload;
import com.fenmeto.everymail.journal.payload.interfaces.IResultHeader;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class DuplicatePayload extends AuthPayload {
    private static final long serialVersionUID = 4895011107446726933L;
    
    private static final Logger logger = Logger.getLogger(DuplicatePayload.class);

	private String senderAddress;
    private String subject;
    /**
     * Kept as text in the pattern yyyy-MM-dd h:mm:ss a z, which has whole seconds only, so a Date
     * formatted here and parsed back loses its milliseconds.
     */
    private String dateSent;
    private String hash;
    
    private String messageId;
    private String mailboxAddress;
    
    @Deprecated
    private boolean weakCheck;
        
    @Override
    public String getCommand() {
        return IPayload.COMMAND_DUPLICATE;
    }
    
    /**
     * @return dateSent
     * @throws ParseException 
     */
    public Date getDateSentAsDate() throws ParseException {
    	try {
    		// The log string is built only when debug is on; it records the JVM default zone,
    		// message ID and mailbox next to the raw value.
    		if (logger.isDebugEnabled())	{
    			logger.debug(new StringBuilder("About to parse dateSentStr=[")
    				.append(dateSent).append("] | TimeZone.getDefault()=[").append(TimeZone.getDefault().getID())
    				.append("] | messageId=[").append(messageId).append("]")
    				.append(" | mailboxAddress=[").append(mailboxAddress).append("]").toString());
    		}
    		// SimpleDateFormat keeps mutable parse state and is not thread-safe, so each use of
    		// the shared static instance locks on it; setDateSentFromDate takes the same lock.
    		synchronized (IResultHeader.DATE_FORMAT) {
    			return IResultHeader.DATE_FORMAT.parse(this.dateSent);
    		}
    	} catch (ParseException pe) {
    		// Rethrows with the raw string appended and the original error offset kept; the caught
    		// exception is not attached as the cause.
    		throw new ParseException(
    				pe.getMessage() + " [dateSent (String): " + this.dateSent+"]", 
    				pe.getErrorOffset());
    	} catch (NumberFormatException nfe) {
    		// Number errors raised during the parse are rethrown the same way, with the raw string
    		// appended to the message.
    		throw new NumberFormatException(
    				nfe.getMessage() + " [dateSent (String): " + this.dateSent+"]");
    		
    	}
    }
    
    public String getDateSent() {
    	return this.dateSent;
    }

    /**
     * @param dateSent
     *            Specify the date representing when a message was sent.
     */
    public void setDateSentFromDate(Date dateSent) {
    // Formats with the shared instance under its lock, producing the text getDateSentAsDate
    // expects to parse back.
    synchronized (IResultHeader.DATE_FORMAT) {
        this.dateSent = IResultHeader.DATE_FORMAT.format(dateSent);
    }
    }
    public void setDateSent(String dateSent) {
        this.dateSent = dateSent;
    }
    
    /**
     * @return hash
     */
    public String getHash() {
        return hash;
    }
    
    /**
     * @param hash
     *            Specify the hash of a message.
     */
    public void setHash(String hash) {
        this.hash = hash;
    }
    
    /**
     * @return messageId
     */
    public String getMessageId() {
        return messageId;
    }
    
    /**
     * @param messageId
     *            Specify the ID of a message.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    
    /**
     * @return senderAddress
     */
    public String getSenderAddress() {
        return senderAddress;
    }
    
    /**
     * @param senderAddress
     *            Specify the sender of a message.
     */
    public void setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }
    
    /**
     * @return subject
     */
    public String getSubject() {
        return subject;
    }
    
    /**
     * @param subject
     *            Specify the subject of a message.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * @return the weakCheck
     */
    @Deprecated
    public boolean isWeakCheck() {
    	return weakCheck;
    }

    /**
     * @param weakCheck the weakCheck to set
     */
    @Deprecated
    public void setWeakCheck(boolean weakCheck) {
    	this.weakCheck = weakCheck;
    }

	/**
	 * 
	 * @return mailboxAddress
	 */
	public String getMailboxAddress() {
		return mailboxAddress;
	}

	/**
	 * 
	 * @param mailboxAddress
	 */
	public void setMailboxAddress(String mailboxAddress) {
		this.mailboxAddress = mailboxAddress;
	}
    
}
