/*
 * Gathers diagnostics for a database status page and forwards to the success view. JVM memory pool
 * beans, the JDBC metadata of the Hibernate session's connection and the session factory's
 * Hibernate statistics are placed in the request attributes "pools", "dbmetadata" and "dbstats"
 * for the view to read.
 */
package com.fenmeto.everymail.journal.web.controller.system;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.DBService;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.sql.DatabaseMetaData;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;
import org.hibernate.stat.Statistics;

public class DBStatsHomeAction extends AuthenticatedAction {

	public DBStatsHomeAction() {
		super();
	}

	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		DBService dbService = ServiceLocator.locate(DBService.class);

		List<MemoryPoolMXBean> list = ManagementFactory.getMemoryPoolMXBeans();
		request.setAttribute("pools", list);
		DatabaseMetaData metadata = null;
		// Reading metadata goes through the session's live JDBC connection. A failure is logged
		// and the page still renders, with "dbmetadata" set to null, which the servlet API treats
		// as removing the attribute.
		try{
			metadata = session.connection().getMetaData();
			request.setAttribute("dbmetadata", metadata);
		}catch(Exception e){
			logger.error("Unable to obtain database metadata", e);
			request.setAttribute("dbmetadata", null);
		}
		
		Statistics stats = dbService.getFactory().getStatistics();
		// Statistics are exposed only when collection is enabled on the factory, so otherwise the
		// view finds no "dbstats" attribute.
		if(stats.isStatisticsEnabled()){
			request.setAttribute("dbstats", stats);
		}
		return mapping.findForward("fenmeto.forward.success");
	}
}
