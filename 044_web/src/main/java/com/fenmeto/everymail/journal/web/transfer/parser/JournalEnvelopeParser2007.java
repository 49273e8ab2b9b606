package com.fenmeto.everymail.journal.web.transfer.parser;

import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailData;
import com.fenmeto.everymail.journal.web.interfaces.IEnvelopeMailParser;
import com.fenmeto.everymail.journal.web.transfer.data.GenericEnvelopeData;
import com.fenmeto.mail.SMTPMail;
import com.fenmeto.text.extractors.HTMLBodyExtractor;
import com.fenmeto.util.EmptyUtil;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * Implementation of the IEnvelopeMailParser that parses envelope
 * information of an SMTPMail object regarding the message sender and recipients
 * from the mail body text. The envelope sender is taken from the first
 * non-blank line of the body, optionally prefixed with the token 'sender:'.
 * For example:
 * 
 * <pre>
 *           smtp://<EMAIL_ADDRESS>;
 * </pre>
 * 
 * Envelope recipients are taken from every non-blank line after the third
 * one, with any 'to:', 'cc:', 'bcc:' or 'recipient:' prefix removed and the
 * line cut at the first comma. Each line is in the form of:
 * 
 * <pre>
 *             smtp://<EMAIL_ADDRESS>;
 * </pre>
 * 
 * All recipients found in the mail headers are added as well.
 * 
 * @see IEnvelopeMailData
 * @see IEnvelopeMailParser
 * 
 */
public class JournalEnvelopeParser2007 implements IEnvelopeMailParser {
	
	static Logger logger = Logger.getLogger(JournalEnvelopeParser2007.class);
	/**
	 * The prefix plus the whitespace after it is matched anywhere in the line, and replaceAll
	 * removes every occurrence, not only a leading one.
	 */
	private static final String PREFIX_REGEX = "(?>to|cc|bcc|recipient):\\s*";
	private static Pattern PREFIX_PATTERN = Pattern.compile(PREFIX_REGEX);

	/**
	 * Sender and recipient positions are as in JournalEnvelopeParser. Recipients from the body
	 * come first, then header recipients, with duplicates collapsed.
	 */
	public IEnvelopeMailData parse(SMTPMail mail, Message message)
			throws Exception {
		
		String text = mail.getText();
		if (EmptyUtil.isEmpty(text)) {
			text = mail.getHtmlAsText(new HTMLBodyExtractor());
		}
		if (text != null) {
			text = text.trim();
		} else {
			text = "";
		}
		
		StringReader reader = new StringReader(text);
		BufferedReader bReader = new BufferedReader(reader);
		
		String senderLine = null;
		List<String> recipientLines = new LinkedList<String>();
		
		String line = bReader.readLine();
		int count = 0;
		while (line != null) {
			if (!EmptyUtil.isEmpty(line)) {
				line = line.toLowerCase().trim();
				if (count == 0) {
					senderLine = line;
				} else if (count > 2) {
					recipientLines.add(line);
				}
				count++;
			}
			line = bReader.readLine();
		}
		
		String sender = parseSenderAddress(senderLine);
		// Insertion order is kept and a repeated address is stored once.
		Set<String> recipients = new LinkedHashSet<String>();
		
		if (!EmptyUtil.isEmpty(recipientLines)) {
			for (String recipientLine : recipientLines) {
				if (!EmptyUtil.isEmpty(recipientLine))
					recipients.add(parseAddress(recipientLine));
			}
		}
		
		// Get all recipients from the array if possible
		InternetAddress[] allRecipients = mail.getAllInternetRecipients();
		if (allRecipients != null) {
			for (int i = 0; i < allRecipients.length; i++) {
				recipients.add(allRecipients[i].getAddress().toLowerCase());
			}
		}

		// An empty set is replaced by null, so callers get null rather than an empty collection.
		if (EmptyUtil.isEmpty(recipients)) {
			recipients = null;
		}
		
		GenericEnvelopeData data = new GenericEnvelopeData();
		data.setEnvelopeRecipients(recipients);
		data.setEnvelopeSender(sender);
		
		return data;
		
	}

	/**
	 * The sender line also passes through prefix removal in parseAddress.
	 */
	private String parseSenderAddress(String line) {
		if (line != null) {
			// Strip off 'sender:'
			line = line.replaceFirst("sender\\s*\\:", "").trim();
			return parseAddress(line);
		} else {
			return null;
		}
	}

	private String parseAddress(String line) {
		String address = line;
		String returnAddress = "";
		// Remove appropriate prefixes
		address = removePrefix(address);
		// Remove smtp:
		address = address.replaceAll("smtp:", "");
		// Cut off at comma if present
		if (address.indexOf(',') > -1) {
			address = address.substring(0,address.indexOf(','));
		}
		address = address.trim();
		
		returnAddress = address;
		
		try {
			InternetAddress[] iAddress = InternetAddress.parse(address);
			if (iAddress != null && iAddress.length > 0) {
				InternetAddress result = iAddress[0];
				returnAddress = result.getAddress().toLowerCase();
			} 
		} catch (AddressException e) {
			logger.warn("An error occurred parsing the address portion of the line:\n" + line + "\n:" + e.getMessage());
		}
		return returnAddress;
	}
	
	/**
	 * Removes all to:, cc:, bcc: and recipient: prefixes
	 */
	private String removePrefix(String line) {
		return PREFIX_PATTERN.matcher(line).replaceAll("");
	}
	
	

}
