/*
 * Decides whether a synced contact is kept by checking its email address with JavaMail's
 * InternetAddress.parse.
 */
package com.fenmeto.everymail.journal.web.adapter.exchange;

import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContact;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreContactFilter;
import com.fenmeto.util.EmptyUtil;

import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * Rules for now:
 * 
 * - Email must be this to pass:
 *  <pre>
 * 1. Not null
 * 2. Not empty
 * 3. Valid according to JavaMail
 * </pre>
 */
public class ExchangeContactFilter implements IMailStoreContactFilter {
	static Logger logger = Logger.getLogger(ExchangeContactFilter.class);
	
	@Override
	public boolean accept(IMailStoreContact contact) throws ExchangeSyncException {
		boolean ok = false;
		// An empty address returns false without logging; only a parse failure is logged, at info
		// level, with the display name and address. parse also accepts a comma-separated list, so
		// several addresses pass as one.
		if(!EmptyUtil.isEmpty(contact.getEmailAddress())) {
			try {
				InternetAddress.parse(contact.getEmailAddress());
				ok = true;
			} catch(Exception e) {
				logger.info(new StringBuilder("Contact [")
				.append(contact.getDisplayName()).append("] will be skipped because email")
				.append(" address [").append(contact.getEmailAddress()).append("]")
				.append(" is invalid").toString());
			}
		}
		return ok;
	}
}
