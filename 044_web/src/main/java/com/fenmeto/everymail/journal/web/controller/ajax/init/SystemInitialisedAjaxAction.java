/*
 * Answers with ACK once the SystemInitialiser singleton reports that initialisation is complete,
 * and with NACK before that. The class extends the plain Struts Action directly, so it does no
 * login check and uses no session of its own.
 */
package com.fenmeto.everymail.journal.web.controller.ajax.init;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.web.init.SystemInitialiser;
import com.fenmeto.everymail.journal.web.util.AjaxUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SystemInitialisedAjaxAction extends Action {
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			if (SystemInitialiser.getInstance().isInitialised()) {
				send(response, "ACK");
			} else {
				send(response, "NACK");
			}
		} catch (Throwable e) {
			ErrorHandler.handleError(e, "");
		}
		// Returning null tells Struts that the response has already been written, so no forward is
		// followed.
		return null;
	}
	
	
	protected void send(HttpServletResponse response, String data) throws IOException {
		AjaxUtils.sendResponse(response, data, false);
	}
}
