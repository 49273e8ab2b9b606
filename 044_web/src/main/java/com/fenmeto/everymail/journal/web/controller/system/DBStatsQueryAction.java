/*
 * Looks up Hibernate statistics for the single query string given in the "q" request parameter and
 * forwards to the success view. The statistics are exposed as "queryStats" and the query is echoed
 * back as "q".
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.util.EmptyUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;
import org.hibernate.stat.QueryStatistics;
import org.hibernate.stat.Statistics;

public class DBStatsQueryAction extends AuthenticatedAction {

	public DBStatsQueryAction() {
		super();
	}

	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		DBService dbService = ServiceLocator.locate(DBService.class);

		String query = request.getParameter("q");
		Statistics stats = dbService.getFactory().getStatistics();
		// Both conditions must hold. With statistics disabled, or "q" missing or empty, neither
		// attribute is set. The query text itself is the lookup key, so it must match the query
		// string Hibernate recorded.
		if(stats.isStatisticsEnabled() && !EmptyUtil.isEmpty(query)){
			QueryStatistics queryStats = stats.getQueryStatistics(query);
			request.setAttribute("queryStats", queryStats);
			request.setAttribute("q", query);
		}
		return mapping.findForward("fenmeto.forward.success");
	}
}
