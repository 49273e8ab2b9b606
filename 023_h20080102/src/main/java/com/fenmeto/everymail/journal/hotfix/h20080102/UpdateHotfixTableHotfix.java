/*
 * Rewrites every stored hotfix record into a new form within one transaction. Each record is
 * deleted, and a replacement is built whose id is the old name cut at its first slash, keeping the
 * old version, success flag and apply date. Deletes are flushed before any replacement is saved,
 * and the session is closed on every path.
 */
package com.fenmeto.everymail.journal.hotfix.h20080102;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.HotFix;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.HotfixService;

import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class UpdateHotfixTableHotfix extends AbstractHotFix {
	private static final long serialVersionUID = -9209854218729831957L;

	public void applyHotFix() throws HotFixException {
		Session session = null;
		Transaction tx = null;
		try {
			DBService dbService = ServiceLocator.locate(DBService.class);
			session = dbService.openSession();
			HotfixService service = ServiceLocator.locate(HotfixService.class);
			List<HotFix> fixes = service.listAll(session);
			List<HotFix> newFixes = null;
			// A null or empty list starts no transaction, so nothing is committed or rolled back.
			if (fixes != null && fixes.size()>0) {
				newFixes = new LinkedList<HotFix>();
				HotFix newFix = null;
				String id = null;
				tx = session.beginTransaction();
				for (HotFix fix:fixes) {
					session.delete(fix);
					newFix = new HotFix();
					id = fix.getName();
					// A slash at position 0 is ignored, so "/x" keeps its full name; "abc/def"
					// becomes "abc"; a null name gives a null id.
					if (id!=null && id.indexOf("/")>0) {
						id = id.substring(0,id.indexOf("/"));
					}
					newFix.setId(id);
					// The name is read back from the new record after setId, not copied from the
					// old name.
					newFix.setName(newFix.getIdAsString());
					newFix.setVersion(fix.getVersion());
					newFix.setSucceeded(fix.isSucceeded());
					newFix.setDateApplied(fix.getDateApplied());
					newFixes.add(newFix);
				}
				session.flush();
				// All deletes are flushed before any save runs, in the same transaction.
				for (HotFix fix:newFixes) {
					session.save(fix);
				}
				tx.commit();
			} else {
				// don't need to do anything here. No hot fixes to be pushed into new table.
			}
		} catch (Exception e) {
			// Only the still-open transaction is rolled back, which also restores the deleted rows.
			if (tx!=null && tx.isActive()) {
				tx.rollback();
			}
			ErrorHandler.handleError(e,"Error applying hotfix ["
					+ getHotFixName() + "]");
		} finally {
			DBService.closeSession(session);
		}
	}
}
