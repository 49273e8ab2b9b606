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
import java.util.LinkedList;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * Default implementation of the IEnvelopeMailParser that parses envelope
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
 * one, skipping lines that begin with 'recipients:'. Each line is in the
 * form of:
 * 
 * <pre>
 *             smtp://<EMAIL_ADDRESS>;
 * </pre>
 * 
 * @see IEnvelopeMailData
 * @see IEnvelopeMailParser
 * 
 */
public class JournalEnvelopeParser implements IEnvelopeMailParser {
	
	static Logger logger = Logger.getLogger(JournalEnvelopeParser.class);

	public IEnvelopeMailData parse(SMTPMail mail, Message message)
			throws Exception {
		
		GenericEnvelopeData data = new GenericEnvelopeData();
		String text = mail.getText();
		if (EmptyUtil.isEmpty(text)) {
			text = mail.getHtmlAsText(new HTMLBodyExtractor());
		}
		// With neither text nor HTML the body is empty, so both sender and recipients come out
		// null.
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
			// Empty lines do not advance count, so blank lines between entries do not shift the
			// positions.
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
		List<String> recipients = null;

		// Recipients stay null with fewer than four non-empty lines. When every recipient line
		// starts with 'recipients:', the result is an empty list instead.
		if (!EmptyUtil.isEmpty(recipientLines)) {
			recipients = new LinkedList<String>();
			for (String recipientLine : recipientLines) {
				if (!recipientLine.startsWith("recipients:")) {
					recipients.add(parseAddress(recipientLine));
				}
			}
		}
		
		data.setEnvelopeSender(sender);
		data.setEnvelopeRecipients(recipients);
		return data;
	}

	/**
	 * The line is already lower case, so 'Sender :' also matches. Only the first 'sender:' is
	 * removed.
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
		// Convert to lowercase
		address = address.toLowerCase().trim();
		// Remove smtp:
		address = address.replaceAll("smtp:", "");
		// Cut off trailing comma if present
		if (address.endsWith(",")) {
			address = address.substring(0,address.length()-1);
		}
		returnAddress = address.trim();
		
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

}
