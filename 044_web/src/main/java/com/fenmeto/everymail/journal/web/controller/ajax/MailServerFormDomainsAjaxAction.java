/*
 * Builds a sorted, comma-separated list of domains from the submitted setup form rather than from
 * a stored server. The form's mail server protocol selects a domain adapter class by name. That
 * adapter is asked for domains once for each LDAP server bean in the form, using that bean's
 * loaded LDAP protocol. Results are merged into a TreeSet, so duplicates collapse and names come
 * out in natural string order. Another form type, or no domains, gives an empty string, and any
 * exception is logged and answered with "NACK".
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.LdapServerFormBean;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.LdapProtocol;
import com.fenmeto.everymail.journal.web.domain.StoreProtocol;
import com.fenmeto.everymail.journal.web.form.ExchangeSetupForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailDomainAdapter;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.MailServerService;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Retrieves the domains from an exchange setup form.
 * The domains are looked up through the domain adapter of the selected mail server protocol.
 *
 */
public class MailServerFormDomainsAjaxAction extends AuthenticatedAjaxAction {

	@Override
    public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Throwable {		

		try{
			
			// Any other form, including null, fails this test and goes straight to the empty
			// answer.
			if (form instanceof ExchangeSetupForm) {
			  ExchangeSetupForm eForm = (ExchangeSetupForm)form;
			  MailServerService mailServerService = ServiceLocator.locate(MailServerService.class);
			  LdapServerService ldapServerService = ServiceLocator.locate(LdapServerService.class);
			  StoreProtocol p = mailServerService.loadProtocol(sess, eForm.getMailServerProtocol());
			  LdapProtocol lp = null;
			  // The named class must implement IMailDomainAdapter and have a public no-argument
			  // constructor; otherwise the exception ends in the catch below.
			  IMailDomainAdapter adapter = (IMailDomainAdapter)Class.forName(p.getDomainAdapter()).newInstance();
			  Set<String> domains = new TreeSet<String>(); // Sorted.
			  List<LdapServerFormBean> servers = eForm.getLdapServers();
			  if (!isEmpty(servers)) {
				  Set<String> d = null;
				  for(LdapServerFormBean bean: servers) {
					  lp = ldapServerService.loadProtocol(sess, bean.getDirectoryServerProtocol());
					  // The bean is passed in both of the first two positions. A null result is
					  // skipped; for example, {b.com, a.com} followed by {a.com} yields
					  // "a.com,b.com".
					  d = adapter.getDomains(bean, bean, lp);
					  if (d!=null) {
						  domains.addAll(d);
					  }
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
			  }
			}
			return "";
		}catch(Exception e){
			ErrorHandler.handleError(e, "Failure while extracting server domain listing");
			return "NACK";
		}
	}


	
}
