/*
 * Singleton that caches whether any hotfix has status false, asking the hotfix service through a
 * fresh session on first use and reusing the answer until flush clears it.
 */
package com.fenmeto.everymail.journal.web.bean.status;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.HotfixService;

import org.hibernate.Session;

public final class HotfixStatus {

	private static final HotfixStatus instance = new HotfixStatus();

	private Boolean error;

	private HotfixStatus() {
	}

	public static final HotfixStatus getInstance() {
		return instance;
	}

	public synchronized boolean isHotfixError() {
		// A failed lookup leaves error null, so this call reports true and the next call queries
		// again.
		if (error == null) {

			Session session = null;

			try {
				DBService service = ServiceLocator.locate(DBService.class);
				session = service.openSession();
				HotfixService hotfixService = ServiceLocator.locate(HotfixService.class);
				long count = hotfixService.countByStatus(session, false);
				if (count > 0) {
					error = Boolean.TRUE;
				} else {
					error = Boolean.FALSE;
				}

			} catch (Exception e) {
				ErrorHandler.handleWarning(e, "Error obtaining hotfix status");
			} finally {
				DBService.closeSession(session);
			}
		}

		// Null here means the query threw, and that case counts as an error.
		return (error == null ? Boolean.TRUE : error).booleanValue();
	}

	public synchronized void flush() {
		error = null;
	}
	
	
}
