package com.fenmeto.everymail.journal.web.flavor;

import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.util.EmptyUtil;

/**
 * Same as Exchange2000Flavor, except that a mailbox without an access path falls back to its email
 * address.
 */
public class Exchange2003Flavor extends Exchange2000Flavor {

	@Override
	public String getMailboxPath(IMailbox mailbox) { 
		// Primary method to get mailbox path.  Utilizes path set in database.  Blank
		// if not used.
		String access = mailbox.getMailboxAccessPath() ;
		if( EmptyUtil.isEmpty(access) ) { 
			// If access not set in database, want to default to email address;
			access = mailbox.getEmailAddress();
		}
		return access;	
	}
}
