package com.fenmeto.everymail.journal.web.transfer.parser;

import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailData;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailParser;
import com.fenmeto.everymail.journal.web.transfer.data.GenericEnvelopeData;
import com.fenmeto.mail.SMTPMail;
import com.fenmeto.util.EmptyUtil;

import java.util.Set;
import java.util.TreeSet;

import javax.mail.internet.InternetAddress;

/**
 * Default implementation of the IEnvelopeMailParser that retrieves envelope
 * recipients from the recipient addresses of the SMTP mail and the envelope
 * sender from the message's sender address. <p/>
 * 
 * @see IEnvelopeMailData
 * @see IEnvelopeMailParser
 *  
 */
public class StandardEnvelopeParser implements IEnvelopeMailParser {

	/**
	 * With no recipients the returned data has neither sender nor recipients set, and the mailbox
	 * is not consulted.
	 */
	public IEnvelopeMailData parse(SMTPMail mail, Message message)
			throws Exception {
		GenericEnvelopeData data = new GenericEnvelopeData();
		InternetAddress[] addresses = mail.getAllInternetRecipients();
		if (EmptyUtil.isEmpty(addresses)) {
			return data;
		}

		// A TreeSet keeps the lower-cased addresses sorted and free of duplicates.
		Set<String> recipients = new TreeSet<String>();
		for (int i = 0; i < addresses.length; i++) {
			recipients.add(addresses[i].getAddress().toLowerCase());
		}
		// Check for the message's mailbox.  For non-journal messages its
		// address is added as a recipient.
		Mailbox mailbox = message.getMailbox();
		if (mailbox != null) {
			if (!message.isJournal() && !EmptyUtil.isEmpty(mailbox.getEmailAddress())) {
				recipients.add(mailbox.getEmailAddress().toLowerCase());
			}
		}
		data.setEnvelopeRecipients(recipients);
		// The sender is taken from the message as stored and is not lower-cased.
		data.setEnvelopeSender(message.getSenderAddress());
		return data;
	}



}
