/*
 * Lists a mail server's email domains, from MailServerService.getEmailDomains, as one
 * comma-separated string. With merge set to true, names already configured on the server are
 * removed first, so only domains not yet added are offered. A missing id, an unknown server or an
 * empty result gives an empty string. Any exception, including a non-numeric id, is logged and
 * answered with "NACK".
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class MailServerDomainsAjaxAction extends AuthenticatedAjaxAction {

	@Override
    public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {		
		
		try{
		String strId = request.getParameter("id");
		String strMerge = request.getParameter("merge");
		if (!isEmpty(strId)) {
		  MailServerService service = ServiceLocator.locate(MailServerService.class);
		  MailServer server = service.load(sess, Integer.valueOf(Integer.parseInt(strId)));
		  if (server!=null) {
			Set<String> domains = service.getEmailDomains(server);
			if (!isEmpty(strMerge)) {
			  // Boolean.parseBoolean is true only for "true" in any letter case; any other value
			  // leaves the list unfiltered.
			  boolean merge = Boolean.parseBoolean(strMerge);
			  if (merge) {
				  // Merge the specific domains. Remove existing domains that may have already been specified.
				  // You cannot add the same domain twice.
				  List<EmailDomain> domainList = server.getDomains();
				  if (!isEmpty(domainList)) {
					  Set<String>merged = new HashSet<String>();
					  for(EmailDomain domain: domainList) {
						  // Configured names are lowercased, so only lowercase set entries can
						  // match. For example, a stored "Example.com" removes "example.com" from
						  // {example.com, other.org}, which leaves "other.org".
						  merged.add(domain.getDomain().toLowerCase());
					  }
					  domains.removeAll(merged);
				  }
			  }
			}
			if (!isEmpty(domains)) {
			  // Joins the names in the set's iteration order, with a comma before every name
			  // except the first.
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
		return "";
		}catch(Exception e){
			ErrorHandler.handleError(e, "Failure while extracting server domain listing");
			return "NACK";
		}
	}


	
}
