/*
 * Saves the full property edit form: for each key already held by ApplicationProperties it copies
 * the request parameter of the same name into the properties, then saves and resets them and
 * reapplies the global log level.
 */
package com.fenmeto.everymail.journal.web.controller.system.config;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.util.EmptyUtil;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AllConfigSaveAction extends AuthenticatedAction {

	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, 
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Throwable {
		
		//basically if there isnt a property in the file already it is thrown away.
		Set<Object> keys = ApplicationProperties.getInstance().getProperties().keySet();
		// Only existing keys are read from the request, so extra parameters are ignored, and a key
		// with no matching parameter is given the null that getParameter returns.
		if (!EmptyUtil.isEmpty(keys)) {
			String value = null;
			for (Object object : keys) {
				value = request.getParameter(object.toString());
				ApplicationProperties.getInstance().setProperty(object.toString(), value);
			}
			// Saving comes before reset, so the values set in the loop are the ones written.
			ApplicationProperties.getInstance().save();
			ApplicationProperties.getInstance().reset();
		}
		// The log level is reapplied even when there are no keys; a failure is reported through
		// ErrorHandler and still ends in the success forward.
		try {
			Utils.setGlobalLogLevel();
		} catch (Exception e) {
			ErrorHandler.handleError(e, "Error setting logging level");
		}
		return mapping.findForward("fenmeto.forward.success");
		
	}

}
