/*
 * Stand-in for the maker's mail library (com.fenmeto.mail), which is not in the sources:
 * written from its callers, with only the members they use. Parsing is done by javax.mail.
 */
package com.fenmeto.mail;

import com.fenmeto.text.extractors.HTMLBodyExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.input.BoundedInputStream;

/**
 * A mail read from a file or stream and parsed into a MimeMessage. The whole message (at most
 * maxReadBytes of it, when set) is held in memory; close() drops the body and keeps the headers,
 * so sender, subject, dates, recipients and the DSN flag stay readable after close.
 */
public class SMTPMail {

	private static final Session SESSION = Session.getInstance(new Properties());

	private MimeMessage message;

	/** Bytes read at most by the load methods; zero or less reads everything. */
	private int maxReadBytes = 0;

	public void setMaxReadBytes(int max) {
		this.maxReadBytes = max;
	}

	public void loadFromFile(File f) throws IOException, MessagingException {
		InputStream in = new FileInputStream(f);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Reads the message from the stream and closes it.
	 */
	public void loadFromStream(InputStream in) throws IOException, MessagingException {
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	private void load(InputStream in) throws MessagingException {
		if (maxReadBytes > 0) {
			in = new BoundedInputStream(in, maxReadBytes);
		}
		message = new MimeMessage(SESSION, in);
	}

	/**
	 * Releases the body; the headers stay readable.
	 */
	public void close() throws IOException {
		if (message == null) {
			return;
		}
		try {
			MimeMessage headers = new MimeMessage(SESSION);
			Enumeration<?> lines = message.getAllHeaderLines();
			while (lines.hasMoreElements()) {
				headers.addHeaderLine((String) lines.nextElement());
			}
			message = headers;
		} catch (MessagingException e) {
			throw new IOException(e);
		}
	}

	/** The parsed message, or null before a load. */
	public MimeMessage getMessage() {
		return message;
	}

	public String getMessageID() throws MessagingException {
		return message == null ? null : message.getMessageID();
	}

	public String getSubject() throws MessagingException {
		return message == null ? null : message.getSubject();
	}

	public Date getSentDate() throws MessagingException {
		return message == null ? null : message.getSentDate();
	}

	/** The first From address (or Sender, when there is no From), or null. */
	public InternetAddress getSenderInternetAddress() throws MessagingException {
		Address[] from = message == null ? null : message.getFrom();
		if (from != null) {
			for (Address a : from) {
				if (a instanceof InternetAddress) {
					return (InternetAddress) a;
				}
			}
		}
		return null;
	}

	/** As getSenderInternetAddress, with null for a header that does not parse. */
	public Address getSenderSafe() {
		try {
			return getSenderInternetAddress();
		} catch (MessagingException e) {
			return null;
		}
	}

	/** The To, Cc and Bcc addresses, or null before a load. */
	public InternetAddress[] getAllInternetRecipients() throws MessagingException {
		if (message == null) {
			return null;
		}
		List<InternetAddress> list = new ArrayList<InternetAddress>();
		Address[] all = message.getAllRecipients();
		if (all != null) {
			for (Address a : all) {
				if (a instanceof InternetAddress && ((InternetAddress) a).getAddress() != null) {
					list.add((InternetAddress) a);
				}
			}
		}
		return list.toArray(new InternetAddress[list.size()]);
	}

	/** The first text/plain body that is not an attachment, or null. */
	public String getText() throws MessagingException, IOException {
		return findBody(message, "text/plain");
	}

	/** The first text/html body that is not an attachment, as text, or null. */
	public String getHtmlAsText(HTMLBodyExtractor extractor) throws MessagingException, IOException {
		String html = findBody(message, "text/html");
		return html == null ? null : extractor.extract(html);
	}

	private static String findBody(Part part, String type) throws MessagingException, IOException {
		if (part == null) {
			return null;
		}
		if (part.isMimeType(type)) {
			Object content = part.getContent();
			return content instanceof String ? (String) content : null;
		}
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				Part child = mp.getBodyPart(i);
				String text = isAttachment(child) ? null : findBody(child, type);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	/**
	 * The parts, in order, that are attached rather than body text: those with an attachment
	 * disposition or a file name, and attached messages. Attached messages are not looked into.
	 */
	public List<Attachment> getAttachments() throws MessagingException {
		List<Attachment> list = new ArrayList<Attachment>();
		if (message != null) {
			try {
				collectAttachments(message, list);
			} catch (IOException e) {
				throw new MessagingException("Failed to read message parts", e);
			}
		}
		return list;
	}

	private static void collectAttachments(Part part, List<Attachment> list) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				Part child = mp.getBodyPart(i);
				if (isAttachment(child)) {
					list.add(new Attachment(child));
				} else {
					collectAttachments(child, list);
				}
			}
		}
	}

	private static boolean isAttachment(Part part) throws MessagingException {
		return Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || part.getFileName() != null
				|| part.isMimeType("message/rfc822");
	}

	/** True for a delivery status report: multipart/report with report-type=delivery-status. */
	public boolean isDSN() throws MessagingException {
		if (message == null) {
			return false;
		}
		ContentType type = new ContentType(message.getContentType());
		return type.match("multipart/report") && "delivery-status".equalsIgnoreCase(type.getParameter("report-type"));
	}

	public static boolean isValidAddress(String address) {
		return MailUtility.isValidAddress(address);
	}
}
