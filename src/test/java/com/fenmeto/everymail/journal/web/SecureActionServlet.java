package com.fenmeto.everymail.journal.web;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.status.HotfixStatus;
import com.fenmeto.everymail.journal.web.bean.status.MaintenanceModeStatus;
import com.fenmeto.everymail.journal.web.bean.status.SystemMessageStatus;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.init.SystemInitialiser;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.util.DBStatus;
import com.fenmeto.struts.security.StrutsSecurity;
import com.fenmeto.struts.security.StrutsSecurityManager;
import com.fenmeto.util.EmptyUtil;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Test helper, mapped into the running web application only by {@link WebAppProcess}: runs the
 * mapped action named by the "action" parameter (for example "/folder.edit") from behind the
 * licence gate, the way AuthenticatedAction runs it once that check has passed (login check, role
 * check, transaction, executeSecure, commit, doPostCommit, status attributes), then renders the
 * view its forward names. The other request parameters fill the mapping's form, which is validated
 * first where the mapping asks for it.
 */
public class SecureActionServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** Where the test launcher maps this servlet. */
	public static final String PATH = "/test.secure";

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (request.getParameter("action") == null) {
			response.getWriter().write("ready");
			return;
		}
		ModuleConfig module = (ModuleConfig) getServletContext().getAttribute(Globals.MODULE_KEY);
		request.setAttribute(Globals.MODULE_KEY, module);
		ActionServlet servlet = (ActionServlet) getServletContext().getAttribute(Globals.ACTION_SERVLET_KEY);
		ActionMapping mapping = (ActionMapping) module.findActionConfig(request.getParameter("action"));
		if (mapping == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "no mapping " + request.getParameter("action"));
			return;
		}
		Session session = null;
		try {
			AuthenticatedAction action = (AuthenticatedAction) Class.forName(mapping.getType()).newInstance();
			action.setServlet(servlet);
			if (action.getResponseEncoding() != null) {
				response.setCharacterEncoding(action.getResponseEncoding());
				request.setCharacterEncoding(action.getResponseEncoding());
			}
			ActionForm form = RequestUtils.createActionForm(request, mapping, module, servlet);
			if (form != null) {
				if ("request".equals(mapping.getScope())) {
					request.setAttribute(mapping.getAttribute(), form);
				} else {
					request.getSession().setAttribute(mapping.getAttribute(), form);
				}
				form.setServlet(servlet);
				form.reset(mapping, request);
				RequestUtils.populate(form, mapping.getPrefix(), mapping.getSuffix(), request);
				// as RequestProcessor.processValidate: refusals go to the mapping's input, run from here as well
				ActionErrors errors = mapping.getValidate() ? form.validate(mapping, request) : null;
				if (errors != null && !errors.isEmpty()) {
					request.setAttribute(Globals.ERROR_KEY, errors);
					request.getRequestDispatcher(PATH + "?action=" + mapping.getInput().replace(".syn", "")).forward(request, response);
					return;
				}
			}
			if (SystemInitialiser.getInstance().isInitialised()
					&& (DBStatus.getInstance().getStatus() == DBStatus.DBSTATUS.OK || DBStatus.getInstance().getStatus() == DBStatus.DBSTATUS.CORRUPT)) {
				session = ServiceLocator.locate(DBService.class).openSession();
				request.setAttribute("fenmeto.hibernate.session", session);
			}
			ActionForward forward = run(action, session, mapping, form, request, response);
			if (forward != null) {
				request.setAttribute("fenmeto.forward", forward.getPath());
				if (forward.getRedirect()) {
					response.sendRedirect(request.getContextPath() + forward.getPath());
				} else {
					request.getRequestDispatcher(forward.getPath()).forward(request, response);
				}
			}
		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			if (session != null) {
				DBService.closeSession(session);
			}
		}
	}

	private ActionForward run(AuthenticatedAction action, Session session, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Admin admin = (Admin) request.getSession().getAttribute("fenmeto.admin");
		if (admin == null && !((Boolean) call(action, "ignoreAuth")).booleanValue()) {
			return action.getAuthFailedForward(session, mapping, form, request, response);
		}
		String[] groups = StrutsSecurityManager.getInstance().getGroupsForAction(mapping.getPath());
		if (!EmptyUtil.isEmpty(groups) && !StrutsSecurity.isAuthorized(admin.getRoleId(), groups)) {
			return mapping.findForward("fenmeto.forward.denied");
		}
		Transaction tx = null;
		try {
			if (action.isTransaction() && session != null) {
				tx = session.beginTransaction();
			}
			ActionForward forward = action.executeSecure(session, admin, mapping, form, request, response);
			if (tx != null) {
				tx.commit();
			}
			call(action, "doPostCommit", session, admin, mapping, form, request, response);
			request.setAttribute("fenmeto.maintenance.active", MaintenanceModeStatus.getInstance().isMaintenanceModeActive());
			request.setAttribute("fenmeto.hotfix.error", HotfixStatus.getInstance().isHotfixError());
			request.setAttribute("fenmeto.unread.system.messages", SystemMessageStatus.getInstance().isUnreadMessages());
			return forward;
		} catch (Throwable e) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			// as BaseAction: the throwable goes to the error view
			request.setAttribute("fenmeto.error", e);
			return action.getErrorForward(mapping);
		}
	}

	/** Calls a protected member of AuthenticatedAction by name. */
	private static Object call(AuthenticatedAction action, String name, Object... args) throws Exception {
		for (Class<?> c = action.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
					m.setAccessible(true);
					try {
						return m.invoke(action, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						throw (Exception) e.getCause();
					}
				}
			}
		}
		throw new NoSuchMethodException(name);
	}
}
