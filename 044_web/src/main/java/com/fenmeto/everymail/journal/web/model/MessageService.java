package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.domain.EmailDomain;
import com.fenmeto.everymail.journal.web.domain.Folder;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.Recipient;
import com.fenmeto.everymail.journal.web.interfaces.IMailRecipient;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.everymail.journal.web.util.WebUtils;
import com.fenmeto.io.ReadException;
import com.fenmeto.io.StreamPipe;
import com.fenmeto.io.WriteException;
import com.fenmeto.mail.DeliveryAddress;
import com.fenmeto.mail.MailUtility;
import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.FileUtility;
import com.fenmeto.util.StringUtility;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.mail.internet.InternetAddress;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import java.util.Base64;

/**
 * This class provides business logic and database interaction methods for Messages
 * 
 * 
 */
public class MessageService extends ServiceBase{

	
    static Logger logger = Logger.getLogger(MessageService.class);

	/**
	 * This is a 12-hour clock followed by an AM/PM marker, with the month written as a short name.
	 */
	static DateFormat dateFormatter = new SimpleDateFormat("dd/MMM/yyyy hh:mm a");
	/**
	 * This groups thousands and has no decimals, so 1234567 becomes "1,234,567".
	 */
	static NumberFormat numberFormat = new DecimalFormat("#,###,##0");
	
	/**
	 * Returns either 0 (inbound), 1 (outbound) or 2 (internal)
	 * depending on whether the message is inbound to the domain of outbound from the domain
	 * 
	 * @param mailServer
	 * @param senderAddress
	 * @param addresses
	 * @return
	 */
	public int getMessageType(MailServer mailServer, String senderAddress, IMailRecipient[] addresses){

		List<EmailDomain> ldomains = mailServer.getDomains();
		String domains[] = null;
		
		//populate a list of domains by host for this server
		if (!EmptyUtil.isEmpty(ldomains)){
			domains = new String[ldomains.size()];
			int count=0;
			for(EmailDomain d : ldomains){
				domains[count] = d.getDomain();
				count++;				
			}
			// binarySearch below only works on a sorted array. Lookup keys are lowercased, so a
			// domain stored with capitals never matches.
			Arrays.sort(domains);
		}
		

		//no domains defined for mail server, can't do anything so all messages are INBOUND
		if (EmptyUtil.isEmpty(domains)){
			// A server with no domains classes every message as inbound (0), whatever the
			// recipients are.
			logger.warn("No domains recorded for mail server ["+mailServer.getHost()+"].  All messages will be assumed to be INBOUND");
			return Message.MESSAGE_TYPE_INBOUND;
		}
		
		//check sender's domain first
		String domain = null;
		// The address is lowercased before the domain is taken, so it can match the sorted list.
		domain = MailUtility.getDomainFromAddress(senderAddress.toLowerCase());
		int idx = Arrays.binarySearch(domains, domain);
		

		//first check if sender is NOT local domain
		if (idx <= -1){
			return Message.MESSAGE_TYPE_INBOUND;
		}
				
		//sender is in local domain, so now cycle thru each recipient and
		//check if recipient is local domain
		if (addresses != null){
			// The first non-local recipient decides the result. A local sender writing to two
			// local recipients and one outside one gives 1 (outbound). An empty array skips the
			// loop and gives 2 (internal).
			for(int i=0;i<addresses.length;i++){
				domain = MailUtility.getDomainFromAddress(addresses[i].getAddress().getAddress()).toLowerCase();
				idx = Arrays.binarySearch(domains, domain);

				//if even one recipient is not in the local domain, then can treats as an OUTBOUND message
				//everyone will still receive it
				if (idx <= -1){
					return Message.MESSAGE_TYPE_OUTBOUND;
				}
			}
			//sender and all recipients in local domain, must be INTERNAL
			return Message.MESSAGE_TYPE_INTERNAL;
		}
		
		//no recipient list so treat as INTERNAL
		return Message.MESSAGE_TYPE_INTERNAL;
	}

	/**
	 * Helper method for loading a message based on a folder (parent) and path
	 * 
	 * @param session
	 * @param folder
	 * @param path
	 * @return
	 */
	public  Message loadByPath(Session session, Folder folder, String path){

		// At most one message is expected per folder and remote path.
		String hql = "select m from Message m where m.folder.id=:folderId and m.remotePath=:path";		
		Query query = session.createQuery(hql);
		
		query.setInteger("folderId", folder.getIdAsInt());
		query.setString("path", path);
		return (Message) HibernateUtils.getUniqueResult(query);

	}

	/**
	 * Helper method for loading a message based on local path
	 * 
	 * @param session
	 * @param path
	 * @return
	 */
	public  Message loadByLocalPath(Session session, String path){

		// At most one message is expected per local path.
		String hql = "select m from Message m where m.localPath=:path";
		Query query = session.createQuery(hql);
		
		query.setString("path", path);
		return (Message) HibernateUtils.getUniqueResult(query);		
		
	}

	/**
	 * Returns a count of messages by archive status
	 * 
	 * @param session
	 * @param server
	 * @param archived
	 * @param lost
	 * @param abandoned
	 * @param failed
	 * @return
	 */
	public long countMessagesByArchiveStatus(Session session, MailServer server, boolean archived, boolean lost, boolean abandoned, boolean failed){

		// All four flags must match exactly. archived=true with the other flags false counts only
		// messages that are archived and nothing else.
		String hql = "select count(m) from Message m where m.mailbox.mailServer.id=:serverId and m.archived=:archived and m.lost=:lost and m.failed=:failed and m.abandoned=:abandoned";
		Query query = session.createQuery(hql);
		
		query.setInteger("serverId", server.getIdAsInt());
		query.setBoolean("archived", archived);
		query.setBoolean("lost",lost);
		query.setBoolean("abandoned", abandoned);
		query.setBoolean("failed", failed);
		
		return (Long) HibernateUtils.getUniqueResult(query);
	}
	
	/**
	 * Returns a count of messages for a specific mailserver and mailbox by archive status
	 * 
	 * @param session the hibernate session
	 * @param server host to filter queries on
	 * @param mailbox the mailbox within the server to filter queries on
	 * @param archived the boolean state to look for by the query
	 * @return  the count of messages for the server with that archive state
	 */
	public long countMessagesForMailboxByArchiveStatus(Session session, MailServer server, Mailbox mailbox, boolean archived, boolean lost, boolean abandoned, boolean failed){
		
		// This has the same exact four-flag match as the server count, narrowed to one mailbox.
		String hql = "select count(m) from Message m where m.mailbox.mailServer.id=:serverId and m.archived=:archived and m.lost=:lost and m.abandoned=:abandoned and m.failed=:failed and m.mailbox.id=:mailboxId";
		Query query = session.createQuery(hql);
		
		query.setInteger("serverId", server.getIdAsInt());
		query.setBoolean("archived", archived);
		query.setBoolean("lost", lost);
		query.setBoolean("abandoned", abandoned);
		query.setBoolean("failed", failed);
		query.setInteger("mailboxId", mailbox.getIdAsInt());
		return (Long)HibernateUtils.getUniqueResult(query);
	}
	
	/**
	 * Returns the global total number of messages regardless of host configuration
	 * which could contain multiple mail servers
	 * 
	 * @param session
	 * @return
	 */
	@Deprecated
	public long countTotalMessages(Session session){

		String hql = "select count(m) from Message m";
		Query query = session.createQuery(hql);
		
		return (Long) HibernateUtils.getUniqueResult(query);
	}
	
	/**
	 * Return the number of messages that are not pending processing
	 * 
	 * @param session
	 * @return
	 */
	public long countProcessedMessages(Session session){
		// Each message counts once however many of the four flags it has. A message with none of
		// them set is still pending.
		String hql = "select count(distinct m.id) from Message m where m.archived=1 or m.abandoned=1 or m.lost=1 or m.failed=1";
		Query query = session.createQuery(hql);
		
		return (Long) HibernateUtils.getUniqueResult(query);
	}

	/**
	 * Returns the global total of messages that are marked as lost
	 * 
	 * @param session
	 * @return
	 */
	@Deprecated
	public long countLostMessages(Session session, boolean lost){

		String hql = "select count(m) from Message m where m.lost=:lost";
		Query query = session.createQuery(hql);
		
		query.setBoolean("lost", lost);
		
		return (Long) HibernateUtils.getUniqueResult(query);
	}
	
	
	@Deprecated
	public long countArchivedMessages(Session session, boolean archived){

		String hql = "select count(m) from Message m where m.archived=:archived";
		Query query = session.createQuery(hql);
		
		query.setBoolean("archived",archived);
		
		return (Long) HibernateUtils.getUniqueResult(query);
	}
	
	/**
	 * Counts all the abandoned message in the system
	 * 
	 * @param session
	 * @param abandoned
	 * @return
	 */
	@Deprecated
	public long countAbandonedMessages(Session session, boolean abandoned){
		String hql = "select count(m) from Message m where m.abandoned=:abandoned";
		Query query = session.createQuery(hql);
		
		query.setBoolean("abandoned",abandoned);
		
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Counts all the duplicate messages in the system
	 * 
	 * @param session
	 * @param duplicate
	 * @return
	 */
	@Deprecated
	public long countDuplicateMessages(Session session, boolean duplicate){
		String hql = "select count(m) from Message m where m.duplicate=:duplicate";
		Query query = session.createQuery(hql);
		
		query.setBoolean("duplicate", duplicate);
		
		return WebUtils.getLongSafe((Long)HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Counts all the failed messages in the system
	 * 
	 * @param session
	 * @param failed
	 * @return
	 */
	@Deprecated
	public long countFailedMessages(Session session, boolean failed){
		String hql = "select count(m) from Message m where m.failed=:failed";
		Query query = session.createQuery(hql);
		
		query.setBoolean("failed",failed);
		
		return WebUtils.getLongSafe((Long)HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Returns the total number of messages for a mailbox regardless of flag status
	 * 
	 * @param session
	 * @param mailbox
	 * @return
	 */
	public long countTotalMessagesForMailbox(Session session, Mailbox mailbox){
		String hql = "select count(m) from Message m where m.mailbox.id=:mailboxId";
		Query query = session.createQuery(hql);
		
		query.setInteger("mailboxId", mailbox.getIdAsInt());		
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}

	/**
	 * Counts all lost messages for the specified mailbox
	 * 
	 * @param session
	 * @param mailbox
	 * @param lost
	 * @return
	 */
	public long countLostMessagesForMailbox(Session session, Mailbox mailbox, boolean lost){
		String hql = "select count(m) from Message m where m.lost=:lost and m.mailbox.id=:mailboxId";
		Query query = session.createQuery(hql);
		
		query.setBoolean("lost", lost);
		query.setInteger("mailboxId", mailbox.getIdAsInt());
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}

	/**
	 * Counts all archived messages for the specified mailbox
	 * 
	 * @param session
	 * @param mailbox
	 * @param archived
	 * @return
	 */
	public long countArchivedMessagesForMailbox(Session session, Mailbox mailbox, boolean archived){
		String hql = "select count(m) from Message m where m.archived=:archived and m.mailbox.id=:mailboxId";
		Query query = session.createQuery(hql);
		
		query.setBoolean("archived", archived);
		query.setInteger("mailboxId", mailbox.getIdAsInt());
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Counts messages for a particular mailbox that are in an abandoned state
	 * 
	 * @param session
	 * @param mailbox
	 * @param abandoned
	 * @return
	 */
	public long countAbandonedMessagesForMailbox(Session session, Mailbox mailbox, boolean abandoned){
		String hql = "select count(m) from Message m where m.abandoned=:abandoned and m.mailbox.id=:mailboxId";
		Query query = session.createQuery(hql);
		
		query.setBoolean("abandoned", abandoned);
		query.setInteger("mailboxId", mailbox.getIdAsInt());
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Counts messages for a particular mailbox that are in a duplicate state
	 * 
	 * @param session
	 * @param mailbox
	 * @param duplicate
	 * @return
	 */
	public long countDuplicateMessagesForMailbox(Session session, Mailbox mailbox, boolean duplicate){
		String hql = "select count(m) from Message m where m.duplicate=:duplicate and m.mailbox.id=:mailboxId";
		Query query = session.createQuery(hql);
		
		query.setBoolean("duplicate", duplicate);
		query.setInteger("mailboxId", mailbox.getIdAsInt());
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Counts messages for a particular mailbox that failed, usually due to errors during transfer
	 * 
	 * @param session
	 * @param mailbox
	 * @param failed
	 * @return
	 */
	public long countFailedMessagesForMailbox(Session session, Mailbox mailbox, boolean failed){
		String hql = "select count(m) from Message m where m.failed=:failed and m.mailbox.id=:mailboxId";
		Query query = session.createQuery(hql);
		
		query.setBoolean("failed", failed);
		query.setInteger("mailboxId", mailbox.getIdAsInt());
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Returns the count of messages for the specific mailbox that are not 'pending processing'
	 * 
	 * @param session
	 * @param mailbox
	 * @return
	 */
	public long countProcessedMessagesForMailbox(Session session, Mailbox mailbox){
		String hql = "select count(distinct m.id) from Message m where (m.archived=1 or m.abandoned=1 or m.lost=1 or m.failed=1) and m.mailbox.id=:mailboxId";
		Query query = session.createQuery(hql);
		
		query.setInteger("mailboxId", mailbox.getIdAsInt());
		
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Returns the number of messages for the mailbox that are pending processing
	 * 
	 * @param session
	 * @param mailbox
	 * @return
	 */
	public long countUnProcessedMessagesForMailbox(Session session, Mailbox mailbox){
		long total, processed, remaining;

		// Remaining is total minus processed. 120 total with 45 processed leaves 75 pending.
		total = countTotalMessagesForMailbox(session, mailbox);
		processed = countProcessedMessagesForMailbox(session, mailbox);
		remaining = total - processed;
		
		return remaining;
	}
	
	/**
	 * helper method to calculate the the progress of import from the remote servers
	 * returns a value between 0-1
	 * 
	 * @param session
	 * @return
	 */
	public double calculatePercentageComplete(Session session){
		// This returns a ratio, not a percent, over all servers. 250 processed of 1000 gives 0.25.
		// No messages gives 0 instead of dividing by zero.
		long total = countTotalMessages(session), processed = countProcessedMessages(session);
		
		if (total > 0){
			return ((double) processed) / total;
		}
		
		return 0;
	}
	
	/**
	 * determine if mailbox is completely archived
	 * 
	 * @param session
	 * @param mailbox
	 * @return
	 */
	public boolean isMailboxComplete(Session session, Mailbox mailbox){
		// A mailbox with no messages counts as complete, since 0 equals 0.
		long total = countTotalMessagesForMailbox(session, mailbox), processed = countProcessedMessagesForMailbox(session, mailbox);
		
		if (total == processed){
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * Returns the percentage a particular mailbox has been completed
	 * 
	 * @param session
	 * @param mailbox
	 * @return
	 */
	public double calculatePercentageCompleteForMailbox(Session session, Mailbox mailbox){
		// An empty mailbox gives 0 here, even though isMailboxComplete reports it complete.
		long total = countTotalMessagesForMailbox(session, mailbox), processed = countProcessedMessagesForMailbox(session, mailbox);
		
		if (total > 0){
			return ((double) processed) / total;
		}
		
		return 0;
	}
	
	/**
	 * Returns the GLOBAL total total size of all messages regardless of mailserver sources
	 * 
	 * @param session
	 * @return
	 */
	@Deprecated
	public long sumTotalMessageSize(Session session){
		String hql = "select sum(m.bytes) from Message m";
		Query query = session.createQuery(hql);
		
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Returns the GLOBAL total size of archived or unarchived messages regardless of mailserver sources
	 * 
	 * @param session
	 * @return
	 */
	@Deprecated
	public long sumArchivedMessageSize(Session session, boolean archived){
		String hql = "select sum(m.bytes) from Message m where m.archived=:archived";
		Query query = session.createQuery(hql);
		
		query.setBoolean("archived", archived);
		
		return WebUtils.getLongSafe((Long) HibernateUtils.getUniqueResult(query));
	}
	
	/**
	 * Returns a list of Message objects ready for transfer, that belong to a specific mailbox, on a specific mailserver,
	 * that are in a specific archive/lost/abandoned/failed state.
	 * 
	 * This query includes a field for next attempt date to force a backoff sequence on failed messages. Letting us 
	 * bail and pick them up again at a later date rather than trying to continually transfer failed message all in
	 * one shot.
	 * 
	 * @param session database session
	 * @param server (source of messages)
	 * @param mailbox (source of messages)
	 * @param archived status flag
	 * @param lost status flag
	 * @param abandoned status flag
	 * @param failed status flag
	 * @param maxdepth how many messages to get at a time
	 * @return
	 */
	public List<Message> listMessagesForTransferByMailbox(Session session, MailServer server, Mailbox mailbox, boolean archived, boolean lost, boolean abandoned, boolean failed, int maxdepth){
		
		// markMessageError sets nextAttemptDate. A message whose retry time is still in the future
		// is left out until that time passes. Null means no retry is scheduled.
		String hql = "select m from Message m where m.mailbox.mailServer.id=:serverId and m.archived=:archived and m.lost=:lost and m.abandoned=:abandoned and m.failed=:failed and m.mailbox.id=:mailboxId and (m.nextAttemptDate is null or m.nextAttemptDate <= :now)";
		Query query = session.createQuery(hql);
		
		query.setInteger("serverId", server.getIdAsInt());
		query.setBoolean("archived", archived);
		query.setBoolean("lost", lost);
		query.setBoolean("abandoned", abandoned);
		query.setBoolean("failed", failed);
		query.setInteger("mailboxId", mailbox.getIdAsInt());
		query.setTimestamp("now", new Date());
		// maxdepth caps how many messages one call returns.
		query.setMaxResults(maxdepth);
		
		return query.list();
	}
	
	/**
	 * Get list of message related to the given direct import source.
	 * 
	 * @param session
	 * @param source
	 * @param archived
	 * @param skipped
	 * @param maxdepth
	 * @return
	 */
	public List<Message> listMessagesForTransferByInputSource(Session session, ImportSource source, boolean archived, boolean skipped, int maxdepth){
		
		// skipped is matched against the abandoned column. Lost and failed are not filtered here.
		String hql = "select m from Message m where m.importSource.id=:importSourceId and m.archived=:archived and m.abandoned=:abandoned and (m.nextAttemptDate is null or m.nextAttemptDate <= :now)";
		Query query = session.createQuery(hql);
		
		query.setBoolean("archived", archived);
		query.setBoolean("abandoned", skipped);
		query.setInteger("importSourceId", source.getIdAsInt());
		query.setTimestamp("now", new Date());
		
		query.setMaxResults(maxdepth);		
		return query.list();
				
	}
	
	/**
	 * Update an failed message for the purpose of tracking the next repetition of transfer
	 * 
	 * @param settings global settings holding the retry policy
	 * @param message to update
	 * @param e the error that caused the failure
	 */
	public void markMessageError(GlobalSettings settings, Message message, Throwable e){
		// The error state is written in its own session and transaction, so it commits apart from
		// whatever the caller's session does later.
		Session errorSession = null;
		Transaction tx = null;
		
		try{
			DBService dbService = ServiceLocator.locate(DBService.class);
			errorSession = dbService.openSession();
			
			//reload the message because it was loaded in a different session
			message = (Message) errorSession.load(Message.class, message.getId());

			tx = errorSession.beginTransaction();
		
			int retry = message.getTransferAttempts() + 1;
			Date lastAttempt = message.getLastAttemptDate();
			Calendar now = Calendar.getInstance();
			
			// An existing last-attempt date is kept. Only a missing one is set to the current
			// time.
			if (lastAttempt == null){
				lastAttempt = now.getTime();
			}
			// The backoff grows linearly with the attempt count. With 10 minutes configured, the
			// 1st failure retries in 10 minutes and the 3rd in 30 minutes from now.
			int delay = settings.getTransferAttemptDelayMinutes() * retry;
			now.add(Calendar.MINUTE, delay);
	
			
			message.setLastAttemptDate(lastAttempt);
			message.setNextAttemptDate(now.getTime());
			
			// With a maximum of 3, the third failure abandons the message. It is flagged both
			// abandoned and failed, and its next attempt date is still set.
			if (retry >= settings.getMaxTransferAttempts()){
				logger.warn("Transfer of message " + message.getIdAsString() + " with subject [" + message.getSubject() + "] abandoned due to too many failed attempts");
				message.setAbandoned(true);
				message.setFailed(true);
				message.setAbandonedReason("Too many failed attempts.  Last error was: "+ErrorHandler.getSimpleErrorMessage(e));
			}
			message.setTransferAttempts(retry);
			
			errorSession.flush();
			tx.commit();
			
		} catch (Exception ex){
			// Failures here are passed to the error handler and not rethrown, so the caller
			// carries on.
			if (tx != null && tx.isActive()){
				tx.rollback();
			}
			ErrorHandler.handleError(ex, "Error updating message record");

		}finally{
			
			//close the session we set up for the message errors
			DBService.closeSession(errorSession);
		}		
	}
	
	/**
	 * Helper method for listing a bulk of messages specifically for local purging
	 * 
	 * @param session
	 * @param server
	 * @param batchSize
	 * @return
	 * @throws ServiceException 
	 */
	public List<Message> listJournalMessagesForLocalPurge(Session session, MailServer server, int batchSize) throws ServiceException{
		
		// The local purge uses the message purge days. The remote purge uses the journal purge
		// days.
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);

		return listJournalMessagesForPurge(session, server, batchSize, settings.getMessagePurgeDays());
	}

	/**
	 * Helper method for listing a bulk of messages specifically for remote journal purging
	 * 
	 * @param session
	 * @param server
	 * @param batchSize
	 * @return
	 * @throws ServiceException 
	 */
	public List<Message> listJournalMessagesForRemotePurge(Session session, MailServer server, int batchSize) throws ServiceException{
		
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);

		return listJournalMessagesForPurge(session, server, batchSize, settings.getJournalPurgeDays());
	}
	
	/**
	 * Helper method for listing a bulk of messages for purging (either local or remote)
	 * 
	 * @param session
	 * @param server
	 * @param batchSize
	 * @return
	 */
	public List<Message> listJournalMessagesForPurge(Session session, MailServer server, int batchSize, int ageDays){

		// This stays null, not an empty list, when the server has no journal mailbox.
		List<Message> messages = null;
		Mailbox mailbox = server.getJournal();
		
		if (mailbox != null){
			Calendar cal = Calendar.getInstance();
			
			// An ageDays of 0 or less leaves the cutoff at now, so every matching message recorded
			// up to now qualifies. 30 selects messages recorded at least 30 days ago.
			if (ageDays > 0){
				cal.add(Calendar.DAY_OF_MONTH, ageDays * -1);		
			}
			
			// This matches only unarchived journal messages that are flagged abandoned.
			String hql = "select m from Message m where m.mailbox.mailServer.id=:serverId and m.archived=:archived and m.abandoned=:abandoned and m.journal=:journal and m.mailbox.id=:mailboxId and m.dateRecorded <= :now";
			Query query = session.createQuery(hql);
			
			query.setInteger("serverId", server.getIdAsInt());
			query.setBoolean("archived", false);
			
			//purposly set abandoned true, but also journal true, so when it's used for
			//queries by abandoned, we don't match them up to journaling messages
			query.setBoolean("abandoned", true);
			query.setBoolean("journal", true);
			query.setInteger("mailboxId", mailbox.getIdAsInt());
			query.setTimestamp("now", cal.getTime());
			// A batchSize of 0 or less means no limit.
			if (batchSize > 0){
				query.setMaxResults(batchSize);
			}
			messages = query.list();
		}
		return messages;
	}
	

	/**
	 * Helper method for counting journal mesages for remote purging
	 * 
	 * @param session
	 * @param server
	 * @return
	 */
	public long countJournalMessagesForRemotePurge(Session session, MailServer server) throws ServiceException{
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);

		return countJournalMessagesForPurge(session, server, settings.getJournalPurgeDays());
	}

	/**
	 * Helper method for counting journal mesages for purging
	 * 
	 * @param session
	 * @param server
	 * @param ageDays
	 * @return
	 */
	public long countJournalMessagesForPurge(Session session, MailServer server, int ageDays){

		// The count stays 0 when the server has no journal mailbox.
		long count=0;
		Mailbox mailbox = server.getJournal();
		
		if (mailbox != null){
			Calendar cal = Calendar.getInstance();
			
			if (ageDays > 0){
				cal.add(Calendar.DAY_OF_MONTH, ageDays * -1);		
			}
			
			String hql = "select count(m) from Message m where m.mailbox.mailServer.id=:serverId and m.archived=:archived and m.abandoned=:abandoned and m.journal=:journal and m.mailbox.id=:mailboxId and m.dateRecorded <= :now";
			Query query = session.createQuery(hql);
			
			query.setInteger("serverId", server.getIdAsInt());
			query.setBoolean("archived", false);
			
			//purposly set abandoned true, but also journal true, so when it's used for
			//queries by abandoned, we don't match them up to journaling messages
			query.setBoolean("abandoned", true);
			
			query.setBoolean("journal", true);
			query.setInteger("mailboxId", mailbox.getIdAsInt());
			query.setTimestamp("now", cal.getTime());
			
			count = (Long) HibernateUtils.getUniqueResult(query);
			
		}

		return count;
	}
	
	/**
	 * Helper for list all messages for a mailbox for the purpose of displaying in a table
	 * 
	 * @param session
	 * @param mailbox
	 * @param maxRows the max number of messages to return
	 * @param startPage the start page
	 * @return
	 * @throws ServiceException 
	 */
	public List<Message> listAllMessagesForMailbox(Session session, Mailbox mailbox, int maxRows, int startPage) throws ServiceException{

		String hql = "from Message m where m.mailbox.id=:mailboxId order by dateReceived desc";

		return listMessagesForMailbox(session, mailbox, maxRows, startPage, hql);
	}
	
	/**
	 * Helper for list messages that have failed for a mailbox for the purpose of displaying in a table
	 * 
	 * @param session
	 * @param mailbox
	 * @param maxRows the max number of messages to return
	 * @param startPage the start page
	 * @return
	 * @throws ServiceException 
	 */
	public List<Message> listFailedMessagesForMailbox(Session session, Mailbox mailbox, int maxRows, int startPage) throws ServiceException{

		String hql = "from Message m where m.mailbox.id=:mailboxId and m.failed=1 order by dateReceived desc";

		return listMessagesForMailbox(session, mailbox, maxRows, startPage, hql);
	}
	
	/**
	 * Helper for list messages that have failed for all mailboxes for the purpose of displaying in a table.
	 * 
	 * @param session
	 * @param maxRows the max number of messages to return
	 * @param startPage the start page
	 * @return
	 * @throws ServiceException 
	 */
	public List<Message> listFailedMessages(Session session, int maxRows, int startPage) throws ServiceException{

		String hql = "from Message m where m.failed=1 order by dateReceived desc";

		return listMessages(session, maxRows, startPage, hql);
	}
	
	
	/**
	 * Helper for list messages that have been lost for a mailbox for the purpose of displaying in a table
	 * 
	 * @param session
	 * @param mailbox
	 * @param maxRows the max number of messages to return
	 * @param startPage the start page
	 * @return
	 * @throws ServiceException 
	 */
	public List<Message> listLostMessagesForMailbox(Session session, Mailbox mailbox, int maxRows, int startPage) throws ServiceException{
		
		String hql = "from Message m where m.mailbox.id=:mailboxId and m.lost=1 order by dateReceived desc";

		return listMessagesForMailbox(session, mailbox, maxRows, startPage, hql);
	}
	
	/**
	 * Helper for list messages that are duplicates of this mailbox for the purpose of displaying in a table
	 * 
	 * @param session
	 * @param mailbox
	 * @param maxRows
	 * @param startPage
	 * @return
	 * @throws ServiceException 
	 */
	public List<Message> listDuplicateMessagesForMailbox(Session session, Mailbox mailbox, int maxRows, int startPage) throws ServiceException{

		String hql = "from Message m where m.mailbox.id=:mailboxId and m.duplicate=1 order by dateReceived desc";

		return listMessagesForMailbox(session, mailbox, maxRows, startPage, hql);
	}
	
	
	/**
	 * Helper for list messages that are abandoned for this mailbox for the purpose of displaying in a table
	 * 
	 * @param session
	 * @param mailbox
	 * @param maxRows
	 * @param startPage
	 * @return
	 * @throws ServiceException 
	 */
	public List<Message> listAbandonedMessagesForMailbox(Session session, Mailbox mailbox, int maxRows, int startPage) throws ServiceException{

		String hql = "from Message m where m.mailbox.id=:mailboxId and m.abandoned=1 order by dateReceived desc";

		return listMessagesForMailbox(session, mailbox, maxRows, startPage, hql);
	}
	
	/**
	 * Helper for list all messages for a mailbox for the purpose of displaying in a table
	 * 
	 * @param session
	 * @param mailbox
	 * @param maxRows the max number of messages to return
	 * @param startPage the start page
	 * @return
	 */
	private List<Message> listMessagesForMailbox(Session session, Mailbox mailbox, int maxRows, int startPage, String hql){
		
		List<Message> messages = null;

		// startPage is 1-based. maxRows 25 on page 3 starts at row 50, and page 1 starts at row 0.
		int startFrom = maxRows * (startPage-1);		
		Query query = session.createQuery(hql);

		query.setInteger("mailboxId", mailbox.getIdAsInt());
		query.setMaxResults(maxRows);
		query.setFirstResult(startFrom);
		messages = query.list();

		return messages;
	}
	
	/**
	 * Lists messages for an import source filtered by the given statuses.
	 * 
	 * @param session
	 * @param source
	 * @param maxRows
	 * @param startPage
	 * @return
	 */
	public List<Message> listMessagesForImportSource(Session session, ImportSource source, int maxRows, int startPage, Boolean archived, Boolean skipped, Boolean duplicate, Boolean failed, Boolean lost, Boolean incomplete){
		Query crit = queryMessagesForImportSource(session, source, maxRows, startPage, archived, skipped, duplicate, failed, lost, incomplete, false);
		return crit.list();
	}
 
	/**
	 * Returns a count of messages for an import source.  If a status parameter is not given it will be ignored.
	 * If it is given then a matching count of values will be returned.  
	 * 
	 * Implication Note: If incomplete is passed as true all other statuses are ignored.
	 * 
	 * @param session
	 * @param source
	 * @param maxRows
	 * @param startPage
	 * @return
	 */
	public Number countMessagesForImportSource(Session session, ImportSource source, int maxRows, int startPage, Boolean archived, Boolean skipped, Boolean duplicate, Boolean failed, Boolean lost, Boolean incomplete) {
		Query crit = queryMessagesForImportSource(session, source, maxRows, startPage, archived, skipped, duplicate, failed, lost, incomplete, true);
		return (Number) HibernateUtils.getUniqueResult(crit);
	}

	/**
	 * Helper for basic list messages for an import source.  Complex logic is provided to build a dynamic query
	 * based on supplied statuses.  The incomplete isn't a separate status to display in the page, but is instead
	 * the logical OR of all the other statuses.
	 * 
	 * Implication Note: If incomplete is passed as true all other statuses are ignored.
	 * 
	 * If a status is set to NULL or not a boolean it will be ignored in the query, if it is false it will
	 * be a logical negation.
	 * 
	 * @param session
	 * @param source
	 * @param maxRows
	 * @param startPage
	 * @param lost
	 * @param archived
	 * @param skipped
	 * @param duplicate
	 * @param failed
	 * @param incomplete
	 * @param count
	 * @return
	 */
	private Query queryMessagesForImportSource(Session session, ImportSource source, int maxRows, int startPage, Boolean archived, Boolean skipped, Boolean duplicate, Boolean failed, Boolean lost, Boolean incomplete, boolean count){
		StringBuffer buffer = new StringBuffer();
		buffer.append("select ");
		// The count query has no ordering or paging. maxRows and startPage are only used for the
		// list.
		if (count){
			buffer.append("count(m)");
		}else{
			buffer.append("m");
		}
		buffer.append(" from Message m where m.importSource.id=:importSourceId");
		
		Query query = null;
		// When incomplete is true, every other status argument is ignored and every status flag
		// must be zero. Only importSourceId is bound in this branch.
		if (incomplete != null && incomplete){
			buffer.append(" and m.archived=0 and m.abandoned=0 and m.duplicate=0 and m.duplicate=0 and m.failed=0 and m.lost=0");
			if (!count){
				buffer.append(" order by m.dateReceived desc");
			}
			query = session.createQuery(buffer.toString());
		}else{
			if (archived != null){
				buffer.append(" and m.archived=:archived");
			}
			
			// When skipped is given, the duplicate argument is ignored. skipped=true also leaves
			// out duplicates, and skipped is stored in the abandoned column.
			if (skipped != null){
				buffer.append(" and m.abandoned=:skipped");
				if (skipped){
					//don't include duplicates 
					buffer.append(" and m.duplicate=0");
				}
			}else if (duplicate != null){
				buffer.append(" and m.duplicate=:duplicate");
			}
			
			if (failed != null){
				buffer.append(" and m.failed=:failed");
			}
			
			if (lost != null){
				buffer.append(" and m.lost=:lost");
			}
			if (!count){
				buffer.append(" order by m.dateReceived desc");
			}
			query = session.createQuery(buffer.toString());
			
			// The bindings must follow the same conditions as the clauses added above. Hibernate
			// rejects a query if a parameter is bound without its clause, or a clause is left
			// unbound.
			if (archived != null){
				query.setBoolean("archived", archived);
			}
			
			if (skipped != null){
				query.setBoolean("skipped", skipped);
			}else if (duplicate != null){
				query.setBoolean("duplicate", duplicate);
			}
			
			if (failed != null){
				query.setBoolean("failed", failed);
			}
			if (lost != null){
				query.setBoolean("lost", lost);
			}
		}
		query.setInteger("importSourceId", source.getIdAsInt());
		if (!count){
			query.setMaxResults(maxRows);
			// Here startPage is used directly as a row offset, not a page number.
			// listMessagesForMailbox and listMessages multiply it by maxRows instead.
			query.setFirstResult(startPage);				
		}
		return query;		
	}
	
	private List<Message> listMessages(Session session, int maxRows, int startPage, String hql){

		List<Message> messages = null;
		
		// startPage is 1-based, as in listMessagesForMailbox. 20 rows on page 2 starts at row 20.
		int startFrom = maxRows * (startPage-1);		
		Query query = session.createQuery(hql);
		query.setMaxResults(maxRows);
		query.setFirstResult(startFrom);
		messages = query.list();
		
		return messages;
	}
	
	/**
	 * Return a set list of messages for a server
	 * 
	 * @param session
	 * @param server
	 * @param batchSize
	 * @return
	 */
	@Deprecated
	public List<Message> listMessagesBatch(Session session, MailServer server, boolean archived, boolean lost, int batchSize){
		String hql = "select m from Message m where m.mailbox.mailServer.id=:serverId and m.archived=:archived and m.lost=:lost";
		Query query = session.createQuery(hql);
        
		query.setInteger("serverId", server.getIdAsInt());
        query.setBoolean("archived", archived);
        query.setBoolean("lost", lost);
        query.setMaxResults(batchSize);

        return query.list();
	}
	
	/**
	 * Helper method that builds a local path
	 * 
	 * @param message
	 * @return
	 */
	public String buildLocalPath(Session session, Message message){
		String name = null;
		String folder = null;
		
		// A GUID file name keeps files apart even when messages share a mailbox and folder.
		name = StringUtility.makeGUID();
		
		// Characters Windows rejects in the folder name are replaced with "_". A message without a
		// folder goes into a directory literally named "null".
		if (message.getFolder()!=null   && message.getFolder().getName() != null){
			folder = FileUtility.cleanWin32(message.getFolder().getName(), "_");
		}else{
			logger.debug("Folder for message ["+message.getIdAsString()+"] is null.");
			folder = "null";
		}
		
		String sep = System.getProperty("file.separator");
		StringBuffer buffer = new StringBuffer();
		
		// The resulting layout is <transfer path>/<mailbox address>/<folder>/<guid>.eml.
		buffer.append(WebUtils.getTransferPath(session));
		buffer.append(sep);
		buffer.append(message.getMailbox().getEmailAddress());
		buffer.append(sep);
		buffer.append(folder);
		buffer.append(sep);
		
		//create local folder if it does not already exist
		File dir = new File(buffer.toString());
		// This creates the directories as a side effect. The .eml file itself is not created here.
		if (!dir.exists()){	
			dir.mkdirs();
		}
		
		buffer.append(name);
		buffer.append(".eml");

		return buffer.toString();		
	}

	/**
	 * Wrapper method that uses the policy within global settings to determine whether
	 * or not messageId or message hash is used to check for a duplicate.
	 * 
	 * This method decides which type of query to run (null messageId)
	 * 
	 * 
	 * @param session
	 * @param message
	 * @return
	 * @throws ServiceException 
	 */
	public boolean isDuplicate(Session session, Message message) throws ServiceException{
		if (countDuplicates(session, message) > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Wrapper method for getting duplicates that uses the policy within global settings 
	 * to determine whether or not messageId or message hash is used to check for a duplicate.
	 * 
	 * This method decides which type of query to run (null messageId)
	 * 
	 * @param session
	 * @param message
	 * @return
	 * @throws ServiceException 
	 */
	public Collection<Message> getDuplicates(Session session, Message message) throws ServiceException{
		// Within one session Hibernate returns the same instance for the same row. A message found
		// by both queries is therefore kept once, with hash matches listed first.
		Set<Message> duplicates = new LinkedHashSet<Message>();
		Collection<Message> list1 = getDuplicatesByMessageHash(session, message);
		Collection<Message> list2 = null;
		
		if (list1 != null){
			duplicates.addAll(list1);
		}
		
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);
		
		// The Message-ID lookup runs only when the setting enables it and the message has a
		// Message-ID.
		if (settings.isMessageIdDuplicate() && message.getMessageId() != null){
			list2 = getDuplicatesByMessageId(session, message);
			if (list2 != null){
				duplicates.addAll(list2);
			}
		}
		return duplicates;
	}
	
	/**
	 * Queries for duplicate messages matching on hash
	 * 
	 * @param session
	 * @param message
	 * @return
	 * @throws ServiceException 
	 */
	public Collection<Message> getDuplicatesByMessageHash(Session session, Message message) throws ServiceException{
		Set<Message> duplicates = new LinkedHashSet<Message>();
		Collection<Message> list1 = null;
		
		// Unlike countDuplicatesByMessageHash, this lists matches in any archive state, leaving
		// out only those already flagged duplicate.
		String hql = "select m from Message m where m.hash=:hash and m.id != :messageId and m.duplicate=:duplicate";		
		Query query = session.createQuery(hql);
		query.setString("hash", message.getHash());
		// The id != condition excludes the message itself, so the message must already have an id.
		query.setInteger("messageId", message.getIdAsInt());
		query.setBoolean("duplicate",false);
		list1 =  query.list();

		if (list1 != null){
			duplicates.addAll(list1);
		}
		
		return duplicates;
	}
	
	/**
	 * Queries for duplicate messages matching on messageID, regardless of archive status.
	 * 
	 * @param session
	 * @param message
	 * @return
	 */
	public Collection<Message> getDuplicatesByMessageId(Session session, Message message) throws ServiceException{
		return getDuplicatesByMessageId(session, message, null);
	}
	
	/**
	 * Queries for duplicate messages matching on messageID for messages belonging to eveyrone else.
	 *  Can be used to check for either archived or unarchived duplicates.
	 * 
	 * @param session
	 * @param message
	 * @return
	 */
	public Collection<Message> getDuplicatesByMessageId(Session session, Message message, Boolean archived) {
		// A missing or empty Message-ID gives an empty list, never null.
		if (EmptyUtil.isEmpty(message.getMessageId())){
			return new LinkedList<Message>();
		}
		
		String hql = "select m from Message m where m.messageId=:messageId and m.id != :id";
		// A null archived argument means no archive filter is applied.
		if (archived != null){
			hql = hql + " and m.archived=:archived";
		}
		Query query = session.createQuery(hql);
	
		query.setString("messageId", message.getMessageId());
		query.setInteger("id", message.getIdAsInt());
		if (archived != null){
			query.setBoolean("archived", archived);
		}
		
		return query.list();
	}

	/**
	 * Wrapper method that uses the policy within global settings to determine whether
	 * or not messageId or message hash is used to check for a duplicate.
	 * 
	 * This method decides which type of query to run (messageId or message hash)
	 * 
	 * @param session
	 * @param message
	 * @return
	 * @throws ServiceException 
	 */
	public long countDuplicates(Session session, Message message) throws ServiceException{
		// Both counts consider only archived messages. The counts are added, so a record that
		// matches on both hash and Message-ID adds 2. isDuplicate only tests for more than 0.
		long count = countDuplicatesByMessageHash(session, message);
		
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);
		
		if (settings.isMessageIdDuplicate() && message.getMessageId() != null){
			count = count + countDuplicatesByMessageId(session, message);
		}
		return count;
	}
	
	/**
	 * Queries against the db for duplicates based on message-id in the event a null
	 * value was given, it is assumed there are 0 duplicates
	 * 
	 * @param session
	 * @param message
	 * @return
	 */
	public long countDuplicatesByMessageId(Session session, Message message){
		if (EmptyUtil.isEmpty(message.getMessageId())){
			logger.warn("Unable to count duplicates as message ["+message.getIdAsString()+"] has no Message-ID header.  Assuming 0 duplicates.");
			return 0;
		}

		// Only archived copies count as duplicates here.
		String hql = "select count(m) from Message m where m.messageId=:messageId and m.id != :id and m.archived=:archived";
		Query query = session.createQuery(hql);
		
		query.setString("messageId", message.getMessageId());
		query.setInteger("id", message.getIdAsInt());
		query.setBoolean("archived", true);

		return (Long) HibernateUtils.getUniqueResult(query);
	}
	
	/**
	 * Queries against the db for archived duplicates based on message hash.  If the message
	 * has no hash, it is assumed there are 0 duplicates.
	 * 
	 * @param session
	 * @param message
	 * @return
	 */
	public long countDuplicatesByMessageHash(Session session, Message message){
		if (EmptyUtil.isEmpty(message.getHash())){
			logger.warn("Unable to count duplicates by hash for ["+message.getIdAsString()+"] as message has no hash. Assuming 0 duplicates.");
			return 0;
		}
		long count = 0;
		
		String hql = "select count(m) from Message m where m.hash=:hash and m.id != :id and m.archived=:archived";		
		Query query = session.createQuery(hql);
		
		query.setString("hash", message.getHash());
		query.setInteger("id", message.getIdAsInt());
		query.setBoolean("archived", true);
		Long result = (Long) HibernateUtils.getUniqueResult(query);
		count = result;
		return count;
	}
	
	/**
	 * Marks all failed messages as not failed, back to their original status.  Because
	 * the force of the hql update will pre-dated dirty checks for cache nor cache flushes the caller
	 * will need to manage the session cache themselves so that database state is not out-of-sync
	 * with the in memory cache of sessions.
	 * 
	 * @param session
	 * @throws ServiceException
	 */
	public void bulkUpdateFailedMessages(Session session) throws ServiceException {
		// This bulk HQL update skips the session cache. Message objects already loaded keep their
		// old flags until the caller refreshes them or clears the session. The reason is set to an
		// empty string here, while retryFailedMessage sets it to null.
		String hql = "update Message m set m.failed=0, m.abandoned=0, m.transferAttempts=0, m.abandonedReason='' where m.failed=1";
		Query q = session.createQuery(hql);
		q.executeUpdate();
	}

	/**
	 * Updates an individual message for retry.  Will need to persist or have a cascading safe method in
	 * place.
	 * 
	 * @param message
	 */
	public void retryFailedMessage(Message message) {
		 // This only changes the object, which is saved when its owning session flushes.
		 // nextAttemptDate is left as is, so the transfer queries still skip the message until
		 // that time passes.
		 message.setFailed(false);
		 message.setTransferAttempts(0);
		 message.setAbandoned(false);
		 message.setAbandonedReason(null);
	}
	/**
	 * Finds messages based on a case-insensitive subject substring.
	 * By default returned messages are sorted by dateSent.
	 * 
	 * @param session current db session
	 * @param subject to look for substrings
	 * @return collection of message matching the critera. 
	 */
	public Collection<Message> findBySubject(Session session, String subject){
		// -1 means no limit. Any value of 0 or less has the same effect.
		return findBySubject(session, subject, -1);
	}
	
	/**
	 * Finds messages based on a case-insensitive subject substring.
	 * By default returned messages are sorted by dateSent.
	 * 
	 * @param session current db session
	 * @param subject to look for substrings
	 * @param max how messages to return (-1 for all)
	 * @return collection of message matching the critera. 
	 */
	public Collection<Message> findBySubject(Session session, String subject, int max){
		Criteria crit = session.createCriteria(Message.class);
		
		// MatchMode.ANYWHERE searches for the term anywhere in the subject. A '%' or '_' in the
		// input still acts as a LIKE wildcard.
		crit.add(Restrictions.like("subject", subject, MatchMode.ANYWHERE).ignoreCase());
		crit.addOrder(Order.desc("dateSent"));
		if (max > 0){
			crit.setMaxResults(max);
		}
		
		return crit.list();
	}
	
	/**
	 * Find messages that are within a certain size range.  (Do we really wanna allow larger, could cause odd things 
	 * to crash us)
	 * 
	 * @param session
	 * @param from lowest size range byte size returned (inclusive)
	 * @param to largest size range byte size returned (inclusive)
	 * @param max  how many to return (-1 for all)
	 * @return any messages that match the range.
	 */
	public Collection<Message> findBySize(Session session, long from, long to, int max){
		Criteria crit = session.createCriteria(Message.class);
		
		// Both ends are inclusive, so from 0 to 1024 includes a message of exactly 1024 bytes.
		crit.add(Restrictions.between("bytes", from, to));
		
		//sort by largest to smallest
		crit.addOrder(Order.desc("bytes"));
		if (max > 0){
			crit.setMaxResults(max);
		}
		
		return crit.list();		
	}

	/**
	 * Find messages by full or partial message-ID
	 * 
	 * @param session
	 * @param messageId to look for substrings
	 * @return collection of message matching the critera. 
	 */
	public Collection<Message> findByMessageID(Session session, String messageId){
		return findByMessageID(session, messageId, -1);
	}
	
	/**
	 * Find messages by full or partial message-ID
	 * 
	 * @param session
	 * @param messageId to look for substrings
	 * @param max the max results to look for
	 * @return collection of message matching the critera. 
	 */
	public Collection<Message> findByMessageID(Session session, String messageId, int max){
		Criteria crit = session.createCriteria(Message.class);
		
		// This is a substring match that ignores case, so a partial Message-ID finds every message
		// that contains it.
		crit.add(Restrictions.like("messageId", messageId, MatchMode.ANYWHERE).ignoreCase());
		crit.addOrder(Order.desc("dateSent"));
		if (max > 0){
			crit.setMaxResults(max);
		}
		
		return crit.list();
	}

	
	/**
	 * Downloads/Streams a message from the remote source for either display or local export.  The
	 * caller is responsible for handling all exceptions.
	 * 
	 * @param store
	 * @param auth
	 * @param message
	 * @param out
	 * @throws ExchangeSyncException 
	 */
	public void writeMessage(MailStore store, IMailStoreAuthenticator auth, Message message, OutputStream out) throws ExchangeSyncException{

		// connect runs outside the try, so a failed connect never reaches disconnect. Once
		// connected, disconnect always runs. The output stream is not closed here; the caller owns
		// it.
		store.connect(auth);
		try{
			
			String remotePath = message.getRemotePath();
			InputStream in = store.getAdapter().getItemStream(remotePath);
			try{
				StreamPipe.pipe(in, out);
				
			}catch (ReadException ex){
				// Read and write failures are rethrown as ServiceException carrying the remote
				// path.
				throw new ServiceException(String.format("Error reading from message [%s]", remotePath), ex);
				
			}catch (WriteException ex){
				throw new ServiceException(String.format("Error piping message [%s] to output", remotePath), ex);
				
			}finally{
				IOUtils.closeQuietly(in);				
			}
			
		}finally{
			//always disconnect the store
			store.disconnect();			
		}
	}
	
	/**
	 * Converts a DeliveryAddress to a Recipient instance
	 * 
	 * @param message
	 * @param address
	 * @return
	 */
	public Recipient toRecipient(Message message, DeliveryAddress address){
		Recipient recipient = new Recipient();
		
		// The delivery type comes from the DeliveryAddress. The InternetAddress overload leaves
		// the type unset.
		recipient.setAddress(address.getAddress().getAddress());
		recipient.setName(address.getAddress().getPersonal());
		recipient.setType(address.getDeliveryType());
		recipient.setMessage(message);
		
		return recipient;
	}
	
	/**
	 * Converts a regular internet address to a recipient instance
	 * 
	 * @param message
	 * @param address
	 * @return
	 */
	public Recipient toRecipient(Message message, InternetAddress address){
		Recipient recipient = new Recipient();
		
		// No delivery type is set here, since a plain InternetAddress does not carry one.
		recipient.setAddress(address.getAddress());
		recipient.setName(address.getPersonal());
		recipient.setMessage(message);
		
		return recipient;
	}
	
	/**
	 * Helper that translates a Message object into a response string that ajax expects
	 * in order to update a table row.
	 *
	 * @param message
	 * @return
	 */
	public String createAjaxMessageElement(Message message){
		// Text fields are base64 encoded so subjects and addresses cannot break the XML. getBytes
		// uses the platform default charset, so the client must decode with the same charset.
		Base64.Encoder encoder = Base64.getMimeEncoder();
		StringBuffer xml = new StringBuffer();
		xml.append("<message>");
		xml.append("<id>");
		xml.append(message.getIdAsString());
		xml.append("</id>");
		xml.append("<lost>");
		xml.append(message.isLost());
		xml.append("</lost>");
		xml.append("<abandoned>");
		xml.append(message.isAbandoned());
		xml.append("</abandoned>");
		xml.append("<archived>");
		xml.append(message.isArchived());
		xml.append("</archived>");
		xml.append("<duplicate>");
		xml.append(message.isDuplicate());
		xml.append("</duplicate>");
		xml.append("<failed>");
		xml.append(message.isFailed());
		xml.append("</failed>");
		xml.append("<reason>");
		// A missing reason gives an empty element, while a missing subject or sender gets
		// placeholder text.
		if (message.getAbandonedReason() != null){
			xml.append(encoder.encodeToString(message.getAbandonedReason().getBytes()));
		}
		xml.append("</reason>");
		xml.append("<subject>");
		if (message.getSubject() != null){
			xml.append(encoder.encodeToString(message.getSubject().getBytes()));
		}else{
			xml.append(encoder.encodeToString("[No Subject]".getBytes()));
		}
		xml.append("</subject>");
		xml.append("<sender>");
		if (message.getSenderAddress() != null){
			xml.append(encoder.encodeToString(message.getSenderAddress().getBytes()));
		}else{
			xml.append(encoder.encodeToString("[Unknown Sender]".getBytes()));
		}
		xml.append("</sender>");
		xml.append("<date>");
		// This uses a 12-hour clock with an AM/PM marker.
		synchronized (dateFormatter){
			xml.append(dateFormatter.format(message.getDateSent()));
		}
		xml.append("</date>");
		xml.append("<size>");
		// Size is shown in whole kilobytes, rounded down. 1,536 bytes gives "1" and 2,500,000
		// bytes gives "2,441".
		synchronized (numberFormat){
			xml.append(numberFormat.format(message.getBytes()/1024L));
		}
		xml.append("</size>");
		xml.append("</message>");
		
		return xml.toString();
		
	}

}
