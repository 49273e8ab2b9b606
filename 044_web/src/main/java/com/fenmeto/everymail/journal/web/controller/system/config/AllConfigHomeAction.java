/*
 * Lists every application property for display: it reads the entry set from ApplicationProperties,
 * copies it into a TreeSet of SortedEntry wrappers so the view receives ordered entries, and
 * stores the result in the request under fenmeto.property.set.
 */
package com.fenmeto.everymail.journal.web.controller.system.config;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.web.bean.SortedEntry;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;

import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AllConfigHomeAction extends AuthenticatedAction {
	
	@SuppressWarnings("unchecked")
	public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		Set ent = ApplicationProperties.getInstance().getProperties().entrySet();
		//stick it in a sorted set
		if (!isEmpty(ent)) {
			SortedSet<Map.Entry<Object, Object>> sEntries = new TreeSet<Map.Entry<Object, Object>>();
			for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) ent) {
				sEntries.add(new SortedEntry<Object, Object>(entry));
			}
			ent = sEntries;
		}
		// The attribute holds either the untouched empty set or the sorted copy.
		request.setAttribute("fenmeto.property.set", ent);
		return mapping.findForward("fenmeto.forward.success");
	}

}
