/*
 * Stand-in for the maker's mail library (com.fenmeto.mail), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.mail;

import javax.mail.Part;

/**
 * One attached MIME part of a mail, as listed by SMTPMail.getAttachments().
 */
public class Attachment {

	private final Part part;

	public Attachment(Part part) {
		this.part = part;
	}

	public Part getPart() {
		return part;
	}
}
