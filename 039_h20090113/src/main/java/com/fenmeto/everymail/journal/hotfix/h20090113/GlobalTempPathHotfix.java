/*
 * Updates the global settings in one transaction: sets the MR header to "X-MR-Job" and header
 * check days to 60, and fills in the default transfer path only when none is set. The settings are
 * loaded before the transaction begins, then changed and committed. A ServiceException rolls back
 * any open transaction, is reported, and is rethrown as HotFixException. The session is closed on
 * every path.
 */
package com.fenmeto.everymail.journal.hotfix.h20090113;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class GlobalTempPathHotfix extends AbstractHotFix {
	private static final long serialVersionUID = -5314606045296923542L;

	public void applyHotFix() throws HotFixException {
		Session session = null;
		Transaction tx = null;
		try {
			DBService service = ServiceLocator.locate(DBService.class);
			GlobalService gs = ServiceLocator.locate(GlobalService.class);
			session = service.openSession();
			
			GlobalSettings settings = gs.loadGlobalSettings(session);

			tx = session.beginTransaction();
			settings.setMrHeader("X-MR-Job");
			settings.setHeaderCheckDays(60);
			
			// A null or whitespace-only path, such as "  ", gets the default, while a non-blank
			// path is left unchanged.
			if(settings.getTransferPath() == null || settings.getTransferPath().trim().length() == 0) {
				settings.setTransferPath(WebUtils.getDefaultTransferPath());
			}
			tx.commit();
		} catch (ServiceException e) {
			// tx is still null if the failure came before beginTransaction, such as while locating
			// services or loading settings, so there is nothing to roll back.
			if(tx != null) {
				tx.rollback();
			}
			ErrorHandler.handleError(e, "Failed to initialise database service during hotfix");
			throw new HotFixException("Failed to initialise database service during hotfix", e);
		} finally {
			// session is still null here if the failure came before openSession returned.
			DBService.closeSession(session);
		}

	}
}
