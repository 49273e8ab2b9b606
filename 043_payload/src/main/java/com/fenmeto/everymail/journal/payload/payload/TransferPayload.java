package com.fenmeto.everymail.journal.payload.payload;

import com.fenmeto.everymail.journal.payload.interfaces.IFilePayload;

import java.io.File;
import java.util.Collection;

/**
 * Sends one message to the archive server: its details and the (gzip compressed) message file.
 * Dates are text in the IResultHeader.DATE_FORMAT pattern, or empty when unknown.
 */
public class TransferPayload extends AuthPayload implements IFilePayload
{
	private static final long serialVersionUID = -1436406128512245917L;

	/**
	 * Transfer (store message) command payload type.
	 */
	public static final String COMMAND_TRANSFER = "transfer";

	private boolean compressed;
	private String dateReceived;
	private String dateSent;
	private String name;
	private String emailAddress;
	private String subject;
	private String hash;
	private String messageId;
	private String bytes;
	private String mailbox;
	private String envelopeSender;
	private Collection<String> envelopeRecipients;
	private File file;

	@Override
	public String getCommand()
	{
		return COMMAND_TRANSFER;
	}

	@Override
	public boolean isCompressed()
	{
		return compressed;
	}

	public void setCompressed(boolean compressed)
	{
		this.compressed = compressed;
	}

	public String getDateReceived()
	{
		return dateReceived;
	}

	public void setDateReceived(String dateReceived)
	{
		this.dateReceived = dateReceived;
	}

	public String getDateSent()
	{
		return dateSent;
	}

	public void setDateSent(String dateSent)
	{
		this.dateSent = dateSent;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public String getHash()
	{
		return hash;
	}

	public void setHash(String hash)
	{
		this.hash = hash;
	}

	public String getMessageId()
	{
		return messageId;
	}

	public void setMessageId(String messageId)
	{
		this.messageId = messageId;
	}

	public String getBytes()
	{
		return bytes;
	}

	public void setBytes(String bytes)
	{
		this.bytes = bytes;
	}

	public String getMailbox()
	{
		return mailbox;
	}

	public void setMailbox(String mailbox)
	{
		this.mailbox = mailbox;
	}

	public String getEnvelopeSender()
	{
		return envelopeSender;
	}

	public void setEnvelopeSender(String envelopeSender)
	{
		this.envelopeSender = envelopeSender;
	}

	public Collection<String> getEnvelopeRecipients()
	{
		return envelopeRecipients;
	}

	public void setEnvelopeRecipients(Collection<String> envelopeRecipients)
	{
		this.envelopeRecipients = envelopeRecipients;
	}

	@Override
	public File getFile()
	{
		return file;
	}

	@Override
	public void setFile(File file)
	{
		this.file = file;
	}
}
