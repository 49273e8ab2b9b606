/*
 * Reports, as plain text, how many whole seconds remain until the next run of the user-create
 * synchronizer, reading the delay from its shared singleton instance.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.synchronize.UserCreateSynchronizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class UserJobCreateStatusAjaxAction extends AuthenticatedAjaxAction {

	public UserJobCreateStatusAjaxAction() {
	}

	public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Throwable {
		// Integer division truncates, so 2999 ms gives 2 and any delay under 1000 ms gives 0.
		long seconds = UserCreateSynchronizer.getInstance().getTimeToNextRunMilliseconds() / 1000;
		return String.valueOf(seconds);
	}
}
