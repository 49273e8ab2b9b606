/*
 * Stores system messages fetched from an archive server, queries them through Hibernate and emails
 * unread ones to the configured address. checkNewMessages reads an XML payload from
 * TransferService, turns each result into a SystemMessage and saves it; sendUnreadMessages selects
 * messages not yet deleted, read or emailed, sends each as a SimpleEmail and marks it emailed. In
 * both, the isTransaction flag decides whether the method opens and commits a transaction per
 * message or leaves writing to the caller's session. A failure on one message is passed to
 * ErrorHandler and the loop goes on with the next.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResult;
import com.fenmeto.everymail.journal.payload.payload.result.SystemMessageResults;
import com.fenmeto.everymail.journal.payload.util.PayloadResultSerializer;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.EmailNotification;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.SystemMessage;
import com.fenmeto.everymail.journal.web.interfaces.ITransferResult;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.util.EmptyUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.mail.SimpleEmail;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class SystemMessageService extends ServiceBase 
{
	
	private static Logger logger = Logger.getLogger(SystemMessageService.class);
	
	/**
	 * max() yields null when no messages are stored, which is reported as 0.
	 */
	public int getMaxSystemMessageId(Session session)
	{
		String hql  = "select max(s.systemMessageId) from SystemMessage s";
		Query query = session.createQuery(hql);
		Number num = (Number) HibernateUtils.getUniqueResult(query);
		if(num != null)
			return num.intValue();
		else
			return 0;
	}
	
	/**
	 * These wrappers pass null for a flag to leave it out of the query altogether.
	 */
	public List<SystemMessage> listAllByDeleted(Session session, Boolean deleted)
	{
		return listAll(session, deleted, null);
	}
	
	public List<SystemMessage> listAllByRead(Session session, Boolean read)
	{
		return listAll(session,null,read);
	}
	
	public List<SystemMessage> listAll(Session session)
	{
		return listAll(session,null,null);
	}
	
	public List<SystemMessage> listAllForEmail(Session session)
	{
	    // Messages with no importance count as eligible; only LOW is left out, matched against the
	    // enum name that checkNewMessages stores.
	    String hql = "select s from SystemMessage s where s.deleted=:deleted and s.read=:read and s.emailed=:emailed and (s.importance is null or s.importance != :importance)";
		Query q = session.createQuery(hql);
		q.setBoolean("deleted", false);
		q.setBoolean("read", false);
		q.setBoolean("emailed", false);
		q.setString("importance", SystemMessageResult.Importance.LOW.name());
		
		return q.list();
	}
	
	@SuppressWarnings("unchecked")
	public List<SystemMessage> listAll(Session session, Boolean deleted,Boolean read)
	{
		// Each filter that is given adds one clause, the first joined with "where" and later ones
		// with "and"; for deleted=false and read=null the query is "select s from SystemMessage s
		// where s.deleted=:deleted order by ...", and with both null there is no where clause.
		StringBuffer buffer = new StringBuffer();
		buffer.append("select s from SystemMessage s");
		
		String conjuction = "where";
		if(deleted != null)
		{
			buffer.append(" ");
			buffer.append(conjuction);
			buffer.append(" s.deleted=:deleted");
			conjuction = "and";
		}
		
		if(read != null)
		{
			buffer.append(" ");
			buffer.append(conjuction);
			buffer.append(" s.read=:read");
			conjuction = "and";
		}
		
		// Importance is stored as text, so ascending order is alphabetical on that name; within
		// it, newest dateSent comes first.
		buffer.append(" order by s.importance asc, s.dateSent desc");
		String hql = buffer.toString();
		Query q = session.createQuery(hql);
		
		// Parameters are bound under the same null checks as the clauses, so each named parameter
		// in the HQL is bound exactly when it appears.
		if(deleted != null)
			q.setBoolean("deleted", deleted);
		
		if(read != null)
			q.setBoolean("read", read);
		
		return q.list();
	}
	
	/**
	 * Returns how many messages were sent and recorded; it does nothing and returns 0 when system
	 * messages are disabled in the service settings, when global settings turn emailing off, or
	 * when no email notification is configured (a warning is logged in that case).
	 */
	public int sendUnreadMessages(Session session, boolean isTransaction) throws ServiceException
	{
		int numSent = 0;
		
	    ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
	    
	    if(settings.isSystemMessageEnabled())
	    {
	    	GlobalService globalService = ServiceLocator.locate(GlobalService.class);
	    	
	    	GlobalSettings gsettings = globalService.loadGlobalSettings(session);
	    	if(gsettings.isEmailSystemMessages())
	    	{
	    		EmailNotificationService emailNotificationService = ServiceLocator.locate(EmailNotificationService.class);
	    		
	    		EmailNotification emailNotification = emailNotificationService.loadEmailNotification(session);
	    		
	    		if(emailNotification != null)
	    		{
	    		    List<SystemMessage> toBeSent = this.listAllForEmail(session);
	    		    
	    		    if(!EmptyUtil.isEmpty(toBeSent))
	    		    {
	    		    	boolean markAsRead = gsettings.isMarkSystemMessageAsRead();
	    		    	SimpleEmail email = null;
	    		    	Transaction tx = null;
	    		    	// One timestamp is shared by every message handled in this run for the
	    		    	// read and emailed dates.
	    		    	Date now = new Date();
	    		    	
	    		    	String subject = null;
	    		        for(SystemMessage message: toBeSent)
	    		        {
	    		        	try
	    		        	{
	    		        		logger.info("Sending system message [" + message.getSummary() + "] to [" + emailNotification.getToEmail() + "]");
	    		        		email = emailNotificationService.createDraftEmail(session);
	    		        		
	    		        		subject = settings.getApplicationName() + " System Message: " + message.getSummary();
	    		        		email.setSubject(subject);
	    		        	   
	    		        	    email.setMsg(message.getMessage());
	    		        	    
	    		        	    // CRITICAL and HIGH (any case) get X-Priority 1 and
	    		        	    // X-MSMail-Priority High; any other importance is copied as it
	    		        	    // stands into a Priority header.
	    		        	    if(message.getImportance() != null)
	    		        	    {
	    		        	    	if(message.getImportance().equalsIgnoreCase("CRITICAL") || message.getImportance().equalsIgnoreCase("HIGH"))
	    		        	    	{
	    		        	    		 email.addHeader("X-Priority", "1");
	    		        	    	     email.addHeader("X-MSMail-Priority", "High");
	    		        	    	}
	    		        	    	else
	    		        	    	{
	    		        	    		email.addHeader("Priority", message.getImportance());
	    		        	    	}
	    		        	    }
	    		        	    // The email goes out before any transaction opens, so a send
	    		        	    // failure leaves the message unflagged and it is selected again on
	    		        	    // the next run.
	    		        	    email.send();
	    		        	    
	    		        	    // When isTransaction is false the flag changes below stay in the
	    		        	    // caller's session and are written only when the caller commits.
	    		        	    if(isTransaction)
	    		        	    	tx = session.beginTransaction();
	    		        	    
	    		        	    if(markAsRead)
	    		        	    {
	    		        	    	message.setRead(true);
	    		        	    	message.setDateRead(now);
	    		        	    	message.setReadFromHost("AUTOMATIC");
	    		        	    }
	    		        	    
	    		        	    message.setEmailed(true);
	    		        	    message.setEmailedOn(now);
	    		        	    message.setEmailedTo(emailNotification.getToEmail());
	    		        	    
	    		        	    if(isTransaction)
	    		        	        tx.commit();
	    		        	    
	    		        	    // Counted only after the flags are set and, when a transaction is
	    		        	    // used, committed.
	    		        	    numSent++;
	    		        	}
	    		        	catch(Exception e)
	    		        	{
	    		        		// Only a transaction opened in this iteration and still active is
	    		        		// rolled back; the loop then continues.
	    		        		if(isTransaction && tx != null && tx.isActive())
	    		        			tx.rollback();
	    		        			
	    		        		ErrorHandler.handleError(e,"Error sending system message to []");
	    		        	}
	    		        }
	    		    }
	    		}
	    		else
	    		{
	    			logger.warn("Unable to send system notification via email.  Email settings have not been configured");
	    		}
	    	}
	    }
		
		return numSent;
	}
	
	/**
	 * Counts messages that are neither read nor deleted.
	 */
	public int countUnread(Session session)
	{
		String hql  = "select count(s.id) from SystemMessage s where s.read=:read and s.deleted=:deleted";
		Query query = session.createQuery(hql);
		query.setBoolean("read", false);
		query.setBoolean("deleted", false);
		Number num = (Number) HibernateUtils.getUniqueResult(query);
		if(num != null)
		    return num.intValue();
		else
			return 0;
	}
	
	/**
	 * Counts every message not deleted, read or unread.
	 */
	public int countAll(Session session)
	{
		String hql  = "select count(s.id) from SystemMessage s where s.deleted=:deleted";
		Query query = session.createQuery(hql);
		query.setBoolean("deleted", false);
		Number num = (Number) HibernateUtils.getUniqueResult(query);
		if(num != null)
		    return num.intValue();
		else
			return 0;
	}
	
	public SystemMessage load(String id, Session session)
	{
		// A non-numeric id makes Integer.parseInt throw NumberFormatException.
		return load(session,Integer.valueOf(Integer.parseInt(id)),SystemMessage.class);
	}
	
	/**
	 * Returns the number of messages saved; a null stream from the transfer result yields 0 with
	 * nothing stored.
	 */
	public int checkNewMessages(Session session, ArchiveServer server, boolean isTransaction) throws ExchangeSyncException
	{
	    int newMessages = 0;	
		TransferService service = ServiceLocator.locate(TransferService.class);
		ITransferResult result  = service.checkUpdates(session, server);
		
		try
		{
			InputStream in = result.getInputStream();
			if(in != null)
			{
				try
				{
				   // The payload must deserialize to SystemMessageResults; a different result type
				   // fails the cast and is not caught here.
				   SystemMessageResults results = (SystemMessageResults) PayloadResultSerializer.fromXml(in);
				   Collection<SystemMessageResult> coll = results.getResults();
				   
				   if(!EmptyUtil.isEmpty(coll))
				   {
					   SystemMessage message = null;
					   List<SystemMessage> messages = new LinkedList<SystemMessage>();
					   // All messages from one payload share this creation time, while dateSent
					   // comes from the server's recorded date.
					   Date now = new Date();
					   
				       for(SystemMessageResult r: coll)
				       {
				    	   message = new SystemMessage();
				    	   message.setDateCreated(now);
				    	   message.setDateSent(r.getDateRecorded());
				    	   if(r.getImportance() != null)
				    		    message.setImportance(r.getImportance().name());
				    	   message.setMessage(r.getMessage());
				    	   message.setSummary(r.getSummary());
				    	   // The server's id is kept as systemMessageId, the value
				    	   // getMaxSystemMessageId reads.
				    	   message.setSystemMessageId(r.getId());
				    	   messages.add(message);
				       }
				       
				       if(!EmptyUtil.isEmpty(messages))
				       {
				    	   Transaction tx = null;
				    	   // Every result is converted first and then saved one by one, each in
				    	   // its own transaction when isTransaction is set, so one failed save
				    	   // does not stop the rest.
				    	   for(SystemMessage m: messages)
				    	   {
				    		   try
				    		   {
				    			   if(isTransaction)
				    			       tx = session.beginTransaction();
				    			   
				    			   DBService.save(session, m);
				    			   
				    			   if(isTransaction)
				    			       tx.commit();
				    			   
				    			   newMessages++;
				    		   }
				    		   catch (Exception ex)
				    		   {
				    			   if(isTransaction && tx != null && tx.isActive())
				    				   tx.rollback();
				    			   
				    			   ErrorHandler.handleError(ex,"Error recording system message [" + m.getSummary() + "]");
				    		   }
				    	   }
				       }
				   }
				}
				finally
				{
					// Closed in finally so the stream is released even when parsing throws.
					IOUtils.closeQuietly(in);
				}
			}
		}
		catch (IOException io)
		{
			// Read errors are rethrown as ExchangeSyncException rather than handled here.
			throw new ExchangeSyncException(io);
		}
		
		return newMessages;
	}
}
