/*
 * Builds an XML list of the threads that ThreadService reports as active. The node that toXMLNode
 * produces for each ThreadBean is wrapped in a threads element, and the reply is flagged as a DOM
 * response.
 */
package com.fenmeto.everymail.journal.web.controller.ajax.thread;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.ThreadBean;
import com.fenmeto.everymail.journal.web.controller.ajax.AuthenticatedAjaxAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.ThreadService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class ThreadListAjaxAction extends AuthenticatedAjaxAction {

	@Override
	public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		ThreadService ts = ServiceLocator.locate(ThreadService.class);
		List<ThreadBean> threads = ts.listActiveThreads();
		// With no active threads the reply is an empty threads element. Nodes keep the order of
		// the list that ThreadService returned.
		StringBuffer data = new StringBuffer();
		data.append("<threads>");
		for (ThreadBean tb : threads) {
			data.append(ts.toXMLNode(tb));
		}
		data.append("</threads>");
		return data.toString();
	}

	/**
	 * Returns true, as the diagnostic action does, for a reply whose body is a single XML element.
	 */
	@Override
	public boolean isDOMResponse() {
		return true;
	}
}
