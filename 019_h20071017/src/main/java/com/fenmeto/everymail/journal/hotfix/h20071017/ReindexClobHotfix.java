/*
 * Moves the generated id of reindex jobs past the current highest one. It reads max(id) with an
 * HQL query on a session opened from the located DBService. When that value is positive, it runs a
 * raw ALTER TABLE restart at max plus one inside a transaction; otherwise it only logs. Any
 * failure rolls back an active transaction and is rethrown as HotFixException, and the statement
 * and session are released in the finally block.
 */
package com.fenmeto.everymail.journal.hotfix.h20071017;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class ReindexClobHotfix extends AbstractHotFix {

	/** The <code>Logger</code> instance. */
	static Logger logger = Logger.getLogger(ReindexClobHotfix.class);

	private static final long serialVersionUID = -951772730723103643L;

	@Override
	public void applyHotFix() throws HotFixException {
		resetReindexID();
	}

	/**
	 * Restarts the reindex job id column after the current highest id
	 * 
	 * @throws HotFixException
	 */
	private void resetReindexID() throws HotFixException {
		Session s = null;
		Transaction tx = null;
		PreparedStatement ps = null;
		try {
			DBService dbService = ServiceLocator.locate(DBService.class);

			s = dbService.openSession();

			String hql = "select max(id) from ReIndexJob";

			Query jobIdQuery = s.createQuery(hql);

			// Max over an empty table yields null, which the check below treats like zero.
			Number id = (Number) jobIdQuery.uniqueResult();

			if ((id != null) && (id.intValue() > 0)) {
				// A highest id of 41 gives RESTART WITH 42, so the next generated id is 42.
				String alterSql = "ALTER TABLE ExchangeSync.ReIndexJob ALTER COLUMN id RESTART WITH "
						+ (id.intValue() + 1);

				Connection c = s.connection();

				// run the alter in a transaction only when there is at least
				// one reindex job
				tx = s.beginTransaction();

				ps = c.prepareStatement(alterSql);

				dbService.executeRawUpdate(ps);

				tx.commit();
			} else {
				logger
						.info("Skipping update of ID increment.  There are no reindex jobs.");
			}

		} catch (Exception e) {
			// rollback the alter, then throw the exception
			if ((tx != null) && (tx.isActive())) {
				// tx stays null if the failure happened before the transaction began.
				tx.rollback();
			}
			throw new HotFixException(e);
		} finally {

			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					ErrorHandler
							.handleError(e,
									"Error closing statement during raw sql execute");
				}
			}
			DBService.closeSession(s);
		}
	}
}
