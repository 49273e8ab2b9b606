/*
 * Runs as a hotfix that finds mailboxes sharing an email address and turns off sync on all but the
 * first of each group. applyHotFix delegates to disableDuplicateBoxes, which opens one session,
 * lists every mailbox, collects repeated addresses, then re-queries each repeated address inside a
 * single transaction. Any exception rolls back an active transaction and is passed to
 * ErrorHandler, and the session is closed in every case.
 */
package com.fenmeto.everymail.journal.hotfix.h20070905;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class MailboxLCHotfix extends AbstractHotFix {

	private static final long serialVersionUID = -1782763172944859720L;

	private static final Logger logger = Logger.getLogger(MailboxLCHotfix.class);
	
	public void applyHotFix() throws HotFixException {	
		disableDuplicateBoxes();	
	}

	/**
	 * Looks for mailboxes that share the same email address.  For each
	 * duplicated address the first mailbox found is kept and the others
	 * in the list are disabled.
	 */
	private void disableDuplicateBoxes() {
		logger.info("Checking for duplicate mailboxes...");
		
		Session session = null;
		Transaction tx = null;
		DBService dbs = null;
		List<Mailbox> all = null;
		
		try {
			dbs = ServiceLocator.locate(DBService.class);
			MailboxService msvc = ServiceLocator.locate(MailboxService.class);
			session = dbs.openSession();
			all = msvc.listAllMailboxes(session);
			
			if(all != null) {
				// countSet holds every non-null address seen so far. dupeSet gets an address from
				// its second sighting onward, so three boxes at the same address still add it only
				// once. Mailboxes with a null address are skipped.
				Set<String> countSet = new TreeSet<String>();
				Set<String> dupeSet = new TreeSet<String>();
				String address = null;
				
				for(Mailbox mailbox : all) {
					address = mailbox.getEmailAddress();
					if(address != null) {
						if(countSet.contains(address)) {
							dupeSet.add(address);
						}
						countSet.add(address);
					}
				}
				
				if(dupeSet.size() > 0) {
					logger.warn(
						new StringBuilder("Duplicate mailboxes discovered after application of hotfix [")
							.append(getHotFixName()).append("].  Excess duplicates will be disabled.")
							.toString());
					
					// The transaction is begun only when duplicates exist, so otherwise tx stays
					// null and the catch block skips the rollback.
					tx = session.beginTransaction();
					List<Mailbox> dupes = null;
					int count = 0;
					
					for(String addr : dupeSet) {
						// Each repeated address is queried again rather than reusing the full
						// list, and a result of one mailbox or none is left untouched.
						dupes = msvc.listByAddress(session, addr, false);
						if(dupes != null && dupes.size() > 1) {
							count = 0;
							for(Mailbox dupe : dupes) {
								// count is the position in the list. For three boxes the counts
								// are 0, 1 and 2, so the first is kept and the other two get sync
								// set to false.
								if(count > 0) {
									logger.warn(new StringBuilder("Disabling mailbox [")
										.append(dupe.getIdAsString())
										.append(":").append(dupe.getMailbox())
										.append("] as it is a duplicate")
										.toString());
									dupe.setSync(false);
								}
								count++; 
							}
						}
					}
					// One commit covers every address, so an exception partway through rolls back
					// all changes made in this pass.
					tx.commit();
				} else {
					logger.info("No duplicate mailboxes found");
				}
			}
			
		} catch(Exception e) {
			if(tx != null && tx.isActive()) {
				tx.rollback();
			}			
			
			ErrorHandler.handleError(e, 
				new StringBuilder("Failure while looking for duplicate mailboxes during hotfix ")
					.append(getHotFixName()).toString());
			
		} finally {
			// This also runs when locating the services failed, in which case session is still
			// null.
			DBService.closeSession(session);
		}
	}
}
