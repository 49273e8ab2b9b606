/*
 * Lists a stored mail server's domains as a sorted, comma-separated string. By default only
 * domains marked as selected are listed, and with all set to true every domain is listed. Names
 * are lowercased into a TreeSet, so variants that differ only in case become one entry. A missing
 * id, an unknown server or no matching domains gives an empty string, and any exception is logged
 * and answered with "NACK".
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailServerSelectedDomainsAjaxAction extends AuthenticatedAjaxAction {

	@Override
    public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {		
		
		try{
		  String strId = request.getParameter("id");
		  String strAll = request.getParameter("all");
		  if (!isEmpty(strId)) {
			MailServerService service = ServiceLocator.locate(MailServerService.class);
			// A non-numeric id throws here, and the catch below turns it into "NACK".
			MailServer server = service.load(sess, Integer.valueOf(Integer.parseInt(strId)));
			if (server!=null) {
			  boolean all = false;
			  if (!isEmpty(strAll)) {
			    all = Boolean.parseBoolean(strAll);
			  }
			  Set<String> domains = new TreeSet<String>();
			  List<EmailDomain> domainList = server.getDomains();
			  if (!isEmpty(domainList)) {
				for(EmailDomain domain: domainList) {
				  // For example, Foo.com (selected), bar.com (not selected) and FOO.com (selected)
				  // give "foo.com", or "bar.com,foo.com" with all=true.
				  if (domain.isSelected() || all) {
					domains.add(domain.getDomain().toLowerCase());
				  }
				}
				if (!isEmpty(domains)) {
				  StringBuffer buffer = new StringBuffer();
				  int count = 0;
				  for(String name: domains) {
				    if (count>0) {
				      buffer.append(",");
				    }
				    buffer.append(name);
				    count++;
				  }
				  return buffer.toString();
				} else {
				  return "";
				}
			  }
			}
		  }
		  return "";
		}catch(Exception e){
			ErrorHandler.handleError(e, "Failure while extracting server domain listing");
			return "NACK";
		}
	}


	
}
