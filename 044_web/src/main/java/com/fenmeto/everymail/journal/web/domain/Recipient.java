package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

/**
 * One recipient of a stored message, linked to the local mailbox with the same address when
 * there is one.
 */
public class Recipient extends DomainObject {

	private static final long serialVersionUID = -3092512914286406271L;

	private String address;
	private String name;

	/**
	 * The delivery type of the address (to, cc, bcc ...).
	 */
	private String type;
	private Message message;
	private Mailbox mailbox;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	public Mailbox getMailbox() {
		return mailbox;
	}

	public void setMailbox(Mailbox mailbox) {
		this.mailbox = mailbox;
	}

}
