/*
 * Handles an AJAX request that sends one enabled distribution list to the archive server, or
 * schedules it for later when no active archive server exists. The mailbox is loaded by its
 * numeric id through LdapServerService. With an active server, createRemoteUserAccount queues the
 * list on AsynchronousUserCreator; otherwise UserService records a user-create job. The reply is
 * ACK or NACK.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.interfaces.IMailbox;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.LdapServerService;
import com.fenmeto.everymail.journal.web.model.TransferService;
import com.fenmeto.everymail.journal.web.model.UserService;
import com.fenmeto.everymail.journal.web.synchronize.AsynchronousUserCreator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class DistributionListEnableAjaxAction extends AuthenticatedAjaxAction
{
	@Override
	public String handleAjax(Session session, Admin admin, ActionMapping mapping,
		ActionForm form, HttpServletRequest request,
		HttpServletResponse response) throws Throwable
	{
		try
		{
			// GET UNID FOR THE MAILBOX/DISTRIBUTION LIST
			String id = request.getParameter("id");
			
			if(!isEmpty(id))
			{
				LdapServerService service = ServiceLocator.locate(LdapServerService.class);
				// A non-numeric id throws NumberFormatException here; the outer catch logs a
				// warning and the method answers NACK.
				Mailbox box = service.load(session,Integer.parseInt(id),Mailbox.class);
				
				// A missing mailbox, one that is not a distribution list, or a disabled list falls
				// through to ACK without any work.
				if(box != null)
				{
					if(box.isDistributionList())
					{
						if(box.isEnabled())
						{
							try
							{
								ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
								ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
								// SEND THIS DISTRIBUTION LIST OUT TO THE SERVER
								if(archiveServer!=null && archiveServer.isActive())
								{
									createRemoteUserAccount(box, archiveServer, session);
								}
								else
								{
									logger.info("Archive server is not enabled.  User creation for [" + box.getEmailAddress() + "] will be scheduled for execution later");
									// CREATE A JOB THAT WILL GET EXECUTED LATER WITH THE REST OF THE USERS
									UserService userService = ServiceLocator.locate(UserService.class);
									userService.createUserCreateJob(session, box, true);
								}
							}
							catch(Exception e)
							{
								ErrorHandler.handleError(e, "Error during remote user account creation");
								// A failure while sending or scheduling is reported as an error
								// and answers NACK at once, unlike the outer catch, which only
								// logs a warning.
								return "NACK";
							}
						}
					}
				}
			}
			
			Thread.sleep(100L);
			return "ACK";
		}
		catch(Throwable e)
		{
			ErrorHandler.handleWarning(e, "Error during distribution list synchronization");
		}
		
		return "NACK";
	}
	
	/**
	 * Builds the mailbox bean through TransferService and hands it to
	 * AsynchronousUserCreator.addJob rather than contacting the archive server directly in this
	 * method.
	 */
	private void createRemoteUserAccount(Mailbox mailbox, ArchiveServer archiveServer, Session session) throws ServiceException, TransferException
	{
		TransferService transferService = ServiceLocator.locate(TransferService.class);
		IMailbox box = transferService.createMailboxBean(mailbox,true,true);
		AsynchronousUserCreator.getInstance().addJob(box);
	}
}
