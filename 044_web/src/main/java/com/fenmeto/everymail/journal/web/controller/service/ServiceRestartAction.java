/*
 * Asks a process controller, reached over Java RMI on the local host, to restart, on behalf of an
 * authenticated admin. The RMI port comes from the service settings, and the registry name is the
 * fully qualified class name of ProcessController.
 */
package com.fenmeto.everymail.journal.web.controller.service;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.remote.IController;
import com.fenmeto.everymail.journal.service.ProcessController;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import java.rmi.Naming;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ServiceRestartAction extends AuthenticatedAction {

	@Override
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		
		// With port 1099 the URL is //localhost:1099/ followed by ProcessController's class name;
		// Naming.lookup throws if no registry listens there or nothing is bound under that name.
		IController controller = (IController)Naming.lookup("//localhost:"+settings.getRemotePort()+"/" + ProcessController.class.getName());
		
		controller.restart();
		
		// A null forward tells Struts that no page follows this action.
		return null;
	}

}
