/*
 * Prepares the SQL page by putting the user table names on the request. For EXPERT or SYSTEM
 * users, when the systemTables setting is on, it adds the system table names too. No statement
 * runs here, and the attribute names match those ExecuteSQLAction sets, so both actions feed the
 * same view.
 */
package com.fenmeto.everymail.journal.web.controller.sql;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.DerbyService;
import com.fenmeto.struts.security.StrutsSecurity;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * 
 * Navigates to the SQL home page
 * 
 * 
 */
public class SQLHomeAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {

		DerbyService derbyService = ServiceLocator.locate(DerbyService.class);

		boolean expert = StrutsSecurity.isAuthorized(admin, new String[] { "EXPERT", "SYSTEM" });

		// Maintenance mode plays no part here; showing system tables needs both a role and the
		// setting.
		boolean showSystem = expert && ApplicationProperties.getInstance().getSettings().isSystemTables();

		List<String> tables = derbyService.listTableNames(session, false);

		request.setAttribute("fenmeto.db.table.list", tables);

		if (showSystem) {

			List<String> sysTables = derbyService.listSystemTableNames(session);

			request.setAttribute("fenmeto.db.sys.table.list", sysTables);

		}

		return mapping.findForward("fenmeto.forward.success");

	}
}
