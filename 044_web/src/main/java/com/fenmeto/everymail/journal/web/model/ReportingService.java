/*
 * Gives read-only statistics over Message rows, plus access to the single StatusReport record.
 * Each calc method runs one HQL aggregate (count, sum or avg) and reads the single value through
 * HibernateUtils.getUniqueResult. Counts always come back as a Long, while sum and avg are null
 * when there are no rows, so those results go through WebUtils.getLongSafe or getDoubleSafe before
 * they are returned as primitives.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.web.domain.StatusReport;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.util.EmptyUtil;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class ReportingService extends ServiceBase {
	/**
	 * A logger.
	 * @hidden 
	 */
	private static final Logger logger = Logger.getLogger(ReportingService.class);

	/**
	 * Never returns null: it returns the first stored report, with a warning when there are
	 * several, or an unsaved new one when the table is empty.
	 */
	public StatusReport loadStatusReport(org.hibernate.Session sess) throws ServiceException {
		StatusReport report = null;
		List<StatusReport> reports = listAll(sess);

		if (!EmptyUtil.isEmpty(reports)) {
			if (reports.size() > 1) {
				logger.warn("Multiple status reports found where only one was expected.  Returning first report only.");
			}

			report = reports.get(0);
		}
		else {
			report = new StatusReport();
			// The new report gets the fixed id 1 instead of one generated by Hibernate.
			report.setId(1);
		}

		return report;
	}

	private List<StatusReport> listAll(org.hibernate.Session sess) throws ServiceException {
		String strHql = "from StatusReport";
		org.hibernate.Query query = sess.createQuery(strHql);
		// Uses no ordering, so "first" means whatever order the database returns.
		return query.list();
	}

	public long calcNumMessagesTotal(Session sess) {
		String strHql = "select count(m) from Message m";
		Query query = sess.createQuery(strHql);
		// count(m) yields a Long even over no rows, so it is unboxed directly.
		return (Long) HibernateUtils.getUniqueResult(query);
	}

	public long calcNumMessagesArchived(Session sess) {
		String strHql = "select count(m) from Message m where m.archived=:archived";
		Query query = sess.createQuery(strHql);
		query.setBoolean("archived", true);
		return (Long) HibernateUtils.getUniqueResult(query);
	}

	public long calcNumMessagesDuplicate(Session sess) {
		String strHql = "select count(m) from Message m where m.duplicate=:duplicate";
		Query query = sess.createQuery(strHql);
		query.setBoolean("duplicate", true);

		// The duplicate, failed and abandoned counts pass through getLongSafe, although a count
		// never comes back null.
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}

	public long calcNumMessagesFailed(Session sess) {
		String strHql = "select count(m) from Message m where m.failed=:failed";
		Query query = sess.createQuery(strHql);
		query.setBoolean("failed", true);

		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}

	public long calcNumMessagesAbandoned(Session sess) {
		String strHql = "select count(m) from Message m where m.abandoned=:abandoned";
		Query query = sess.createQuery(strHql);
		query.setBoolean("abandoned", true);

		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}

	public long calcNumMessagesLost(Session sess) {
		String strHql = "select count(m) from Message m where m.lost=:lost";
		Query query = sess.createQuery(strHql);
		query.setBoolean("lost", true);

		// Like the total and archived counts, this count is unboxed directly.
		return (Long) HibernateUtils.getUniqueResult(query);
	}

	public long calcTotalBytes(Session sess) {
		// sum over no Message rows is null, which is why the result goes through getLongSafe.
		String strHql = "select sum(m.bytes) from Message m";
		Query query = sess.createQuery(strHql);

		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}

	public long calcDuplicateBytes(Session sess) {
		String strHql = "select sum(m.bytes) from Message m where m.duplicate=:duplicate";
		Query query = sess.createQuery(strHql);
		query.setBoolean("duplicate", true);

		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}

	public long calcArchivedBytes(Session sess) {
		String strHql = "select sum(m.bytes) from Message m where m.archived=:archived";
		Query query = sess.createQuery(strHql);
		query.setBoolean("archived", true);

		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}

	public double calcAvgMessageBytes(Session sess) {
		// HQL avg returns a Double, which is null over no rows and goes through getDoubleSafe.
		String strHql = "select avg(m.bytes) from Message m";
		Query query = sess.createQuery(strHql);

		return WebUtils.getDoubleSafe((Double) HibernateUtils.getUniqueResult(query));
	}
}
