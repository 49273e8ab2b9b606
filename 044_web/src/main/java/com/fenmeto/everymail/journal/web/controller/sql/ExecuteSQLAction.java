/*
 * Runs an SQL statement typed into a form, then fills the request with the table lists that the
 * SQL page shows. Statements starting with select or values go to DBService as read queries,
 * capped by the form's result limit. Any other statement runs as an update in its own Hibernate
 * transaction, optionally after a backup. Users without the EXPERT or SYSTEM role may only run
 * statements starting with select, unless maintenance mode is on. SQL errors become a message on
 * the request instead of an exception, and the page then forwards to success as usual.
 */
package com.fenmeto.everymail.journal.web.controller.sql;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.sql.ResultSetBean;
import com.fenmeto.everymail.journal.web.bean.status.MaintenanceModeStatus;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.SQLExecuteForm;
import com.fenmeto.everymail.journal.web.model.BackupService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.DerbyService;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.struts.security.StrutsSecurity;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 
 * Executes raw SQL
 * 
 * 
 */
public class ExecuteSQLAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		if (form instanceof SQLExecuteForm) {

			SQLExecuteForm sForm = (SQLExecuteForm) form;

			String query = sForm.getQuery();

			// When isEmpty reports the query empty, no statement runs and only the table lists
			// below are set.
			if (!isEmpty(query)) {

				query = query.trim();

				// The lowercased copy is only used for the prefix checks, and the trimmed original
				// is what gets executed, so "  SELECT * FROM T" passes the select check.
				String validateQuery = query.toLowerCase();

				boolean expert = StrutsSecurity.isAuthorized(admin, new String[] { "EXPERT", "SYSTEM" });

				if (!expert) {

					// maintenance mode lifts the SELECT-only restriction
					expert = MaintenanceModeStatus.getInstance().isMaintenanceModeActive();

				}

				// For a non-expert, "select ..." passes, while "update ..." and also "values 1"
				// are refused here.
				if (!expert && !validateQuery.startsWith("select")) {

					request.setAttribute("fenmeto.sql.error", "Only SELECT commands are permitted");

				} else {

					try {

						DBService dbservice = ServiceLocator.locate(DBService.class);

						ResultSetBean result = null;

						// The prefix alone picks the path: select and values go to executeRawQuery
						// with the form's max results, and everything else goes to
						// executeRawUpdate.
						if (validateQuery.startsWith("select") || validateQuery.startsWith("values")) {

							result = dbservice.executeRawQuery(session, query, sForm.getMaxResults());

						} else {

							// The backup runs before the transaction opens, using the current
							// version read through the same session, and any failure in it leaves
							// the action before the update runs.
							if (sForm.isBackupBefore()) {

								BackupService service = ServiceLocator.locate(BackupService.class);

								VersionService versionService = ServiceLocator.locate(VersionService.class);

								service.backup(versionService.getCurrentVersion(session));

							}

							Transaction tx = null;

							try {

								tx = session.beginTransaction();

								result = dbservice.executeRawUpdate(session, query);

								tx.commit();

							} catch (Exception e) {

								// The rollback happens only if the transaction began and is still
								// active. Rethrowing lets an SQLException reach the outer handler,
								// while other exceptions leave the action.
								if (tx != null && tx.isActive()) {

									tx.rollback();

								}

								throw e;

							}

						}

						request.setAttribute("fenmeto.sql.result", result);

					} catch (SQLException e) {

						// The driver's message is shown on the page and the exception is logged as
						// a warning, so the request does not fail.
						request.setAttribute("fenmeto.sql.error", e.getMessage());

						ErrorHandler.handleWarning(e, "SQL error during raw SQL execute");

					}

				}

			}

		}

		// The role check is repeated because the earlier flag may have been raised by maintenance
		// mode, and system tables depend on the roles alone.
		boolean expert = StrutsSecurity.isAuthorized(admin, new String[] { "EXPERT", "SYSTEM" });

		boolean showSystem = expert && ApplicationProperties.getInstance().getSettings().isSystemTables();

		DerbyService derbyService = ServiceLocator.locate(DerbyService.class);

		List<String> tables = derbyService.listTableNames(session, false);

		request.setAttribute("fenmeto.db.table.list", tables);

		if (showSystem) {

			List<String> sysTables = derbyService.listSystemTableNames(session);

			request.setAttribute("fenmeto.db.sys.table.list", sysTables);

		}

		request.setAttribute("fenmeto.db.table.list", tables);

		return mapping.findForward("fenmeto.forward.success");

	}

}
