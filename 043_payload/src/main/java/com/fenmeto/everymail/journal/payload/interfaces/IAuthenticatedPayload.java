package com.fenmeto.everymail.journal.payload.interfaces;

/**
 * Extends IPayload type with common authentication data elements.
 */
public interface IAuthenticatedPayload extends IPayload
{
	/**
	 * Credentials carried with the payload; null handling is left to implementations.
	 */
	String getPassword();

	String getUsername();
}
