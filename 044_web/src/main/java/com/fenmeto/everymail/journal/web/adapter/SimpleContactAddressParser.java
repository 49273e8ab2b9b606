/*
 * Returns the given data unchanged as the SMTP address if MailUtility can parse it as an internet
 * address, and null if parsing throws; type is ignored.
 */
package com.fenmeto.everymail.journal.web.adapter;

import com.fenmeto.everymail.journal.web.interfaces.IContactAddressParser;
import com.fenmeto.mail.MailUtility;

public class SimpleContactAddressParser implements IContactAddressParser {

	@Override
	public String getSMTPAddress(String data, String type) throws Exception {
		try {
			MailUtility.toInternetAddress(data, false);
			return data;
		} catch (Exception e) {
			// Not a valid address
			return null;
		}
	}

}
