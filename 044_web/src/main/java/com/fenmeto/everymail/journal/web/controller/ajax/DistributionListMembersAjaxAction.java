/*
 * Answers an AJAX request with an XML list of the members of one mailbox, looked up by its numeric
 * id through MailboxService. Members are sorted by Mailbox's natural order. Each is written as a
 * member element holding id, email, name and a distribution-list flag, with text passed through
 * escapeXml. isDOMResponse marks the reply as XML.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DistributionListMembersAjaxAction extends AuthenticatedAjaxAction
{
	@Override
	public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable
	{
		// GET UNID FOR THE MAILBOX/DISTRIBUTION LIST
		String strId = request.getParameter("id");
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("<members>");
		
		// With no id, or no mailbox for it, the reply is an empty members element; a non-numeric
		// id throws out of the method.
		if(!isEmpty(strId))
		{
			MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
			Mailbox box = mailboxService.load(session,Integer.parseInt(strId),Mailbox.class);
			
			if(box != null)
			{
				List<Mailbox> members = box.getMembers();
				
				if(!isEmpty(members))
				{
					// Sorting relies on Mailbox implementing Comparable and reorders the list that
					// getMembers returned.
					Collections.sort(members);
					
					for(Mailbox mailbox : members)
					{
						buffer.append("<member>");
						
						buffer.append("<id>");
						buffer.append(mailbox.getIdAsString());
						buffer.append("</id>");
						
						buffer.append("<email>");
						buffer.append(escapeXml(mailbox.getEmailAddress()));
						buffer.append("</email>");
						
						buffer.append("<name>");
						buffer.append(escapeXml(mailbox.getName()));
						buffer.append("</name>");
						
						buffer.append("<list>");
						buffer.append(mailbox.isDistributionList());
						buffer.append("</list>");
						
						buffer.append("</member>");
					}
				}
			}
		}
		
		buffer.append("</members>");
		
		Thread.sleep(100L);
		
		return buffer.toString();
	}
	
	// ESCAPE CHARACTERS THAT WOULD BREAK THE XML RESPONSE
	private static String escapeXml(String value)
	{
		// A null value comes back as null, which StringBuffer.append writes as the text null.
		if(value == null)
		{
			return null;
		}
		
		StringBuilder escaped = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			// Each of the five reserved XML characters becomes its entity, and every other
			// character is copied. For example, Tom & Jerry's becomes Tom &amp; Jerry&apos;s.
			switch(c)
			{
				case '&':
					escaped.append("&amp;");
				break;
				case '<':
					escaped.append("&lt;");
				break;
				case '>':
					escaped.append("&gt;");
				break;
				case '"':
					escaped.append("&quot;");
				break;
				case '\'':
					escaped.append("&apos;");
				break;
				default:
					escaped.append(c);
				break;
			}
		}
		return escaped.toString();
	}
	
	@Override
	public boolean isDOMResponse()
	{
		return true;
	}
}
