/*
 * Stand-in for the maker's mail library (com.fenmeto.mail), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.mail;

import java.io.IOException;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.output.NullOutputStream;

/**
 * Address and message helpers.
 */
public final class MailUtility {

	private MailUtility() {
	}

	/**
	 * The MD5 digest, in hex, of the message as loaded (headers and body). Taken before the mail
	 * is closed, since close drops the body.
	 */
	public static String fingerprint(SMTPMail mail) throws IOException, MessagingException {
		MimeMessage m = mail.getMessage();
		if (m == null) {
			throw new MessagingException("No message loaded");
		}
		MessageDigest md5 = DigestUtils.getMd5Digest();
		OutputStream out = new DigestOutputStream(new NullOutputStream(), md5);
		m.writeTo(out);
		out.close();
		return Hex.encodeHexString(md5.digest());
	}

	/**
	 * Every To, Cc and Bcc address with its delivery type, or null when no message is loaded.
	 */
	public static DeliveryAddress[] getAllDeliveryRecipients(SMTPMail mail) throws MessagingException {
		MimeMessage m = mail.getMessage();
		if (m == null) {
			return null;
		}
		List<DeliveryAddress> list = new ArrayList<DeliveryAddress>();
		addRecipients(list, m.getRecipients(RecipientType.TO), "TO");
		addRecipients(list, m.getRecipients(RecipientType.CC), "CC");
		addRecipients(list, m.getRecipients(RecipientType.BCC), "BCC");
		return list.toArray(new DeliveryAddress[list.size()]);
	}

	private static void addRecipients(List<DeliveryAddress> list, Address[] addresses, String type) {
		if (addresses != null) {
			for (Address a : addresses) {
				if (a instanceof InternetAddress) {
					list.add(new DeliveryAddress((InternetAddress) a, type));
				}
			}
		}
	}

	/** The text after the last '@', or "" when there is none. */
	public static String getDomainFromAddress(String address) {
		if (address == null) {
			return null;
		}
		int at = address.lastIndexOf('@');
		return at < 0 ? "" : address.substring(at + 1);
	}

	/** The text before the last '@', or the whole text when there is none. */
	public static String getUsernameFromAddress(String address) {
		int at = address == null ? -1 : address.lastIndexOf('@');
		return at < 0 ? address : address.substring(0, at);
	}

	/**
	 * True for one bare address of the form local@domain, with no display name.
	 */
	public static boolean isValidAddress(String address) {
		if (address == null) {
			return false;
		}
		try {
			InternetAddress a = new InternetAddress(address, true);
			a.validate();
			int at = a.getAddress().lastIndexOf('@');
			return a.getAddress().equals(address) && at > 0 && at < a.getAddress().length() - 1;
		} catch (AddressException e) {
			return false;
		}
	}

	/** Parses one address, as new InternetAddress(address, strict) does. */
	public static InternetAddress toInternetAddress(String address, boolean strict) throws AddressException {
		if (address == null) {
			throw new AddressException("No address");
		}
		return new InternetAddress(address, strict);
	}

	/**
	 * Throws, with a readable reason, when the message is not a usable e-mail: nothing parsed, no
	 * headers, no sender and no recipient, or a Content-Type that does not parse.
	 */
	public static void validateEmail(MimeMessage m) throws MessagingException {
		if (m == null) {
			throw new MessagingException("The file could not be read as an e-mail");
		}
		if (!m.getAllHeaderLines().hasMoreElements()) {
			throw new MessagingException("The message has no headers");
		}
		Address[] from = m.getFrom();
		Address[] recipients = m.getAllRecipients();
		if ((from == null || from.length == 0) && (recipients == null || recipients.length == 0)) {
			throw new MessagingException("The message has neither a sender nor a recipient");
		}
		new ContentType(m.getContentType());
	}
}
