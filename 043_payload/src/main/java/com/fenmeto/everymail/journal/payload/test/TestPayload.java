/*
 * Copies a UserPayload's fields into its parameter list with PayloadParameterParser.setParameters,
 * then rebuilds a second UserPayload from those parameters with setFields, and prints the stack
 * trace of any exception.
 */
package com.fenmeto.everymail.journal.payload.test;

import com.fenmeto.everymail.journal.payload.payload.UserPayload;
import com.fenmeto.everymail.journal.payload.util.PayloadParameterParser;

public class TestPayload {
	public static void main(String[] args) {
		try {
			UserPayload payload = new UserPayload();
			payload.setEmailAddress("address");
			payload.setUsername("user");
			payload.setName("mbox");

			PayloadParameterParser.setParameters(payload);

			UserPayload payload2 = new UserPayload();

			PayloadParameterParser.setFields(payload2, payload.getParameters());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
