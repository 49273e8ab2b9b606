/*
 * Payload with no extra fields whose getCommand() always returns "domain", whatever setCommand
 * stored.
 */
package com.fenmeto.everymail.journal.payload.payload;

import com.fenmeto.everymail.journal.payload.interfaces.IPayload;

public class DomainPayload extends AuthPayload {

	private static final long serialVersionUID = -8916640345589789297L;

	@Override
	public String getCommand() {
		return IPayload.COMMAND_DOMAIN;
	}

}
