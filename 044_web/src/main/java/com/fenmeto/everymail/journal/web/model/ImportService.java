/*
 * Imports mail files from disk folders in three stages that callers run in turn: index, archive
 * and purge. indexImportFolder walks a folder, turns each file into an ImportFile through
 * toImportFile and handleAddressForImportFile, and hands full batches to processIndexBatch, which
 * writes Message, Recipient and UnknownImportMailbox rows in one transaction under a per-source
 * write lock. archiveImportSource then fetches pages of messages waiting for transfer and sends
 * each one to the archive server in its own transaction; purgeImportSource deletes the local files
 * of archived messages. After an error, a method swaps in a new session from
 * DBService.reloadSession; Java passes references by value, so only the method's local variable
 * changes and the caller's session variable does not. The remaining methods count, list, delete or
 * convert rows for a source.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.error.TransferException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.EmailAddressCount;
import com.fenmeto.everymail.journal.web.bean.ImportFile;
import com.fenmeto.everymail.journal.web.bean.MessageIgnoreInfo;
import com.fenmeto.everymail.journal.web.bean.TransferStatus;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.ReIndexJob;
import com.fenmeto.everymail.journal.web.domain.Recipient;
import com.fenmeto.everymail.journal.web.domain.TransferRate;
import com.fenmeto.everymail.journal.web.domain.UnknownImportMailbox;
import com.fenmeto.everymail.journal.web.interfaces.IReIndexJobFactory;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerStatus;
import com.fenmeto.everymail.journal.web.interfaces.ITransferAdapter;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFilter;
import com.fenmeto.everymail.journal.web.transfer.factory.ImportSourceReIndexJobFactory;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;
import com.fenmeto.everymail.journal.web.util.HibernateUtils;
import com.fenmeto.mail.DeliveryAddress;
import com.fenmeto.mail.MailUtility;
import com.fenmeto.mail.SMTPMail;
import com.fenmeto.thread.LockException;
import com.fenmeto.thread.ReadWriteLock;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Holds no instance fields, so every call depends only on the session and arguments it is given.
 */
public class ImportService extends ServiceBase
{
	private static Logger logger = Logger.getLogger(ImportService.class);

	
	/**
	 * Returns the enabled sources that still have work to do, newest first, or null when list
	 * returns null. A source counts as incomplete when it is not yet transferred or when
	 * isComplete still finds pending messages for it. That costs one count query per transferred
	 * source.
	 */
	public List<ImportSource> listIncompleteSources(Session session)
	{		
		List<ImportSource> sources = list(session);
		List<ImportSource> incomplete = null;
		
		if (sources != null)
		{
			incomplete = new LinkedList<ImportSource>();
			
			for (ImportSource source : sources)
			{
				// Short-circuit evaluation means isComplete runs only for sources already marked
				// transferred.
				if (!source.isDisabled() && (!source.isTransferred() || !isComplete(session, source)))
					incomplete.add(source);
			}
			
			// list sorts ascending by dateCreated, so reversing the result puts the most recently
			// created sources first.
			Collections.reverse(incomplete);
		}
		
		return incomplete;
	}
	

	/**
	 * Returns every source in ascending creation order, including disabled ones; the unchecked
	 * cast trusts Hibernate to return ImportSource rows.
	 */
	public List<ImportSource> list(Session session)
	{
		String hql = "from ImportSource order by dateCreated";
		
		Query query = session.createQuery(hql);
		return (List<ImportSource>) query.list();
	}
	

	/**
	 * Counts the source's imported messages that have none of the five end states (archived,
	 * abandoned, lost, duplicate, failed). The source is complete when that count is zero.
	 * Example: three messages, one archived, one failed and one with all flags false give a count
	 * of 1, so the result is false.
	 */
	public boolean isComplete(Session session, ImportSource source)
	{			
		String hql = "select count(m.id) from Message m " +
		"where m.archived=:archived " +
		"and m.abandoned=:abandoned " +
		"and m.lost=:lost " +
		"and m.duplicate=:duplicate " +
		"and m.failed=:failed " +
		"and m.imported=:imported " +
		"and m.importSource.id=:importSourceId";
					
		Query query = session.createQuery(hql);
		query.setBoolean("archived", false);
		query.setBoolean("abandoned", false);
		query.setBoolean("lost", false);
		query.setBoolean("duplicate", false);
		query.setBoolean("failed", false);
		query.setBoolean("imported", true);
		query.setInteger("importSourceId", source.getIdAsInt());
		
		int num = ((Number) HibernateUtils.getUniqueResult(query)).intValue();
		
		boolean complete = num <= 0;
		
		return complete;
	}
	

	/**
	 * True when at least one imported message of the source has its failed flag set, whatever its
	 * other flags are.
	 */
	public boolean isFailed(Session session, ImportSource source)
	{			
		String hql = "select count(m.id) from Message m " +
		"where m.failed=:failed " +
		"and m.imported=:imported " +
		"and m.importSource.id=:importSourceId";
					
		Query query = session.createQuery(hql);
		query.setBoolean("failed", true);
		query.setBoolean("imported", true);
		query.setInteger("importSourceId", source.getIdAsInt());
		
		if (((Number) HibernateUtils.getUniqueResult(query)).intValue() > 0)
			return true;
		else
			return false;
	}
	

	/**
	 * Compares the trimmed, lower-cased path with each stored folderPath lower-cased, so "
	 * C:\Mail\In " matches a stored "c:\mail\in". The path must not be null because trim is called
	 * on it.
	 */
	public boolean isDuplicate(Session session, String path)
	{			
		String hql = "select count(m.id) from ImportSource m " +
		"where lower(m.folderPath) = :folderPath";
					
		Query query = session.createQuery(hql);
		query.setString("folderPath", path.trim().toLowerCase());
		
		if (((Number) HibernateUtils.getUniqueResult(query)).intValue() > 0)
			return true;
		else
			return false;
	}
	

	/**
	 * Counts every message linked to the source, with no filter on the imported flag or on any
	 * state flag.
	 */
	public int countMessages(Session session, ImportSource source)
	{		
		String hql = "select count(m.id) from Message m where m.importSource.id=:importSourceId";
		
		Query query = session.createQuery(hql);
		query.setInteger("importSourceId", source.getIdAsInt());
		return ((Number) HibernateUtils.getUniqueResult(query)).intValue();
	}
	

	/**
	 * Counts the source's unknown addresses in one ignored state; pass true for the ignored ones
	 * and false for the rest.
	 */
	public int countUnknownMailboxes(Session session, ImportSource source, boolean ignored)
	{
		String hql = "select count(id) from UnknownImportMailbox u where u.ignored =:ignored and u.importSource.id=:importSourceId";
		
		Query query = session.createQuery(hql);
		query.setInteger("importSourceId", source.getIdAsInt());
		query.setBoolean("ignored", ignored);
		
		return ((Number)HibernateUtils.getUniqueResult(query)).intValue();
	}

		
	/**
	 * Returns the same set that countUnknownMailboxes counts, ordered by messageCount descending
	 * so the most frequent addresses come first.
	 */
	public List<UnknownImportMailbox> listUnknownMailboxes(Session session, ImportSource source, boolean ignored)
	{
		String hql = "select u from UnknownImportMailbox u " +
		    "where u.ignored =:ignored and u.importSource.id=:importSourceId " +
		    "order by messageCount desc";
		
		Query query = session.createQuery(hql);
		query.setInteger("importSourceId", source.getIdAsInt());
		query.setBoolean("ignored", ignored);
							
		List<UnknownImportMailbox> mailboxes = (List<UnknownImportMailbox>) query.list();
		
		return mailboxes;
	}
	

	/**
	 * Returns the real mailboxes that point back to this source; delete clears this link through
	 * deReferenceMailboxes before it removes the source.
	 */
	public List<Mailbox> listReferencedMailboxes(Session session, ImportSource source)
	{		
		String hql = "select m from Mailbox m where m.importSource.id=:importSourceId";
		Query query = session.createQuery(hql);
		
		query.setInteger("importSourceId", source.getIdAsInt());
		
		List<Mailbox> mailboxes = (List<Mailbox>) query.list();
		
		return mailboxes;
	}


	/**
	 * Counts imported messages with at least one end-state flag. Because the flags are joined with
	 * OR, a message that is both archived and failed is counted once. Among imported messages this
	 * is the complement of the count in isComplete, so 10 messages with 4 finished give 4 here and
	 * 6 there.
	 */
	public int getNumberComplete(Session session, ImportSource source)
	{				
		String hql = "select count(m.id) from Message m " +
		"where (m.archived=:archived " +
		"or m.abandoned=:abandoned " +
		"or m.lost=:lost " +
		"or m.duplicate=:duplicate " +
		"or m.failed=:failed) " +
		"and m.imported=:imported " +
		"and m.importSource.id=:importSourceId";
					
		Query query = session.createQuery(hql);
		query.setBoolean("archived", true);
		query.setBoolean("abandoned", true);
		query.setBoolean("lost", true);
		query.setBoolean("duplicate", true);
		query.setBoolean("failed", true);
		query.setBoolean("imported", true);
		query.setInteger("importSourceId", source.getIdAsInt());
		
		return ((Number) HibernateUtils.getUniqueResult(query)).intValue();
	}


	/**
	 * Counts only archived imported messages; abandoned, duplicate or failed messages are not
	 * included unless they are also archived.
	 */
	public int getNumberArchived(Session session, ImportSource source)
	{
		String hql = "select count(m.id) from Message m " +
		"where m.archived=:archived " +		
		"and m.imported=:imported " +
		"and m.importSource.id=:importSourceId";
					
		Query query = session.createQuery(hql);
		query.setBoolean("archived", true);
		query.setBoolean("imported", true);
		query.setInteger("importSourceId", source.getIdAsInt());
		
		return ((Number) HibernateUtils.getUniqueResult(query)).intValue();
	}

	
	/**
	 * Parses the file as a mail and records its addresses, Message-ID and fingerprint in a new
	 * ImportFile. A validation failure only marks the ImportFile as an error, so its addresses are
	 * still classified. A fingerprint failure is logged and leaves the hash unset. Exceptions from
	 * loadFromFile propagate to indexImportFolder, which builds an error ImportFile of its own.
	 * The finally block closes the mail on every path.
	 */
	private ImportFile toImportFile(Session session, ImportSource source, File file) throws MessagingException, IOException, ServiceException
	{			
		SMTPMail mail = new SMTPMail();
		
		try
		{
			mail.loadFromFile(file);
			
			ImportFile importFile = new ImportFile();
			importFile.setFile(file);
			importFile.setExists(file.exists());
			
			try
			{
				MailUtility.validateEmail(mail.getMessage());
			}
			catch (MessagingException e)
			{
				logger.warn("Invalid email [" + file.getAbsolutePath() + "]; Reason: [" + e.getMessage() + "]");
				importFile.setError(true);
				importFile.setErrorMessage(e.getMessage());
			}
					
			InternetAddress[] recipients = mail.getAllInternetRecipients();
			InternetAddress sender = mail.getSenderInternetAddress();
			
			// Recipients are classified before the sender; an address is looked up again each time
			// it appears.
			if (!EmptyUtil.isEmpty(recipients))
				for (int i=0; i<recipients.length; i++)
					handleAddressForImportFile(session, source, importFile, recipients[i]);
							
			if (sender != null)
				handleAddressForImportFile(session, source, importFile, sender);
			
			importFile.setMail(mail);
			importFile.setMessageId(mail.getMessageID());
			
			try
			{
				importFile.setMessageHash(MailUtility.fingerprint(mail));
			}
			catch (Exception e)
			{
				ErrorHandler.handleWarning(e, "Failed to calculate message hash during bulk import");
			}
			
			return importFile;
		}
		finally
		{
			mail.close();
		}
	}

		
	/**
	 * Sorts one address into known, unknown or external. A registered mailbox makes it known. An
	 * address already stored as an UnknownImportMailbox for this source is not added to any list,
	 * so processIndexBatch adds no count for it from this file and isImportMessageIgnored does not
	 * see it. Any other address becomes unknown when CustomerService reports it as a customer
	 * address, and external otherwise.
	 */
	private void handleAddressForImportFile(Session session, ImportSource source, ImportFile importFile, InternetAddress address) throws ServiceException
	{
		// Both services are looked up again on every call, which means once per address of every
		// file.
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		CustomerService customerService = ServiceLocator.locate(CustomerService.class);
		
		Mailbox box = mailboxService.loadByAddress(session, address.getAddress());
		
		if (box != null)
			importFile.addKnownAddress(address.getAddress(), address.getPersonal());
		else
		{
			UnknownImportMailbox unknown = loadByAddress(session, source, address.getAddress());
			
			if (unknown == null)
				if (customerService.isCustomerAddress(session, address.getAddress()))
					importFile.addUnknownAddress(address.getAddress(), address.getPersonal());
				else
					importFile.addExternalAddress(address.getAddress(), address.getPersonal());
		}
	}
	
	
	/**
	 * Indexes one folder and, when includeSubFolders is true, its subfolders through recursion.
	 * Returns the number of files it tried to parse. Unreadable files fail before num++ and are
	 * not counted, but they are still saved as error entries. Each call keeps its own batch list,
	 * so a parent's pending files are saved after those of any subfolder listed before them.
	 */
	private int indexImportFolder(Session session, ImportSource source, File currentFolder, boolean includeSubFolders, ISynchronizer synchronizer, ISynchronizerStatus status) 
		throws IOException, ServiceException
	{
		// A missing or non-directory path is logged and yields 0; the caller gets no exception.
		if (!currentFolder.exists() || !currentFolder.isDirectory())
		{
			logger.error("Import folder source ["+ currentFolder.getAbsolutePath() +"] is not a valid directory");
			return 0;
		}
		
		logger.info("Importing folder [" + currentFolder.getAbsolutePath() + "] for source ["+ source.getIdAsString() + "|"+ source.getName() +"]");
		
		ImportFile importFile = null;
		
		// Files are saved in groups of this size. A size of zero makes the check after every entry
		// true, so each entry is flushed on its own.
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		int batchSize = settings.getImportBatchSize();
		List<ImportFile> importFiles = new Vector<ImportFile>(batchSize);
				
		int num = 0;
		
		File[] files = currentFolder.listFiles();
		logger.info("Found ["+files.length+"] items in folder [" + currentFolder.getAbsolutePath() + "]");
		
		for (File file : files)
		{
			importFile = null;
								
			// An abort is checked before every entry and discards the count, including counts
			// already added from subfolders. The final flush below still runs, but
			// processIndexBatch stops at its own first abort check, so nothing from that call is
			// saved.
			if (status.isProcessAbort())
			{
				logger.info("Aborting index of import source ["+ file.getAbsolutePath() + "] prematurely due to synchronizer abort.");
				num = 0;
				break; // user aborted actions - just break
			} 

			if (file.isDirectory())
			{
				// The subfolder gets the same session, which it may close after an error; the
				// isOpen check below detects this.
				if (includeSubFolders)
					num+=indexImportFolder(session, source, file, includeSubFolders, synchronizer, status);
				else	
					logger.info("Ignoring sub directory ["+ file.getAbsolutePath() + "] as recursive option is disabled");
			}
			else
			{
				logger.info("Import indexing ["+ file.getCanonicalPath() + "]");
				try
				{				
					// Throwing here sends the unreadable file through the catch block, so it still
					// becomes an abandoned Message with this text as the reason.
					if (!file.canRead())
						throw new ServiceException("Unable to prepare file ["+ file.getAbsolutePath() + "] for importing as it could not be read.");
					
					num++;						
					importFile = toImportFile(session, source, file);
					if (importFile == null)
						throw new ServiceException("Unable to create import file ["+ file.getAbsolutePath() + "]");
				}
				catch (Throwable e)
				{
					logger.warn("Failed to prepare importFile ["+ file.getAbsolutePath() + "] from source ["+ source.getFolderPath() + "]; " +
						"Error message:"+ e.getMessage());
					
					if (importFile == null)
					{
						importFile = new ImportFile();
						importFile.setFile(file);
						importFile.setError(true);				
						importFile.setErrorMessage(e.getMessage());
					}
					else
					{
						importFile.setError(true);
						importFile.setErrorMessage(e.getMessage());
					}					
					
					try
					{
						// reload the session, as an error may leave the hibernate session in an invalid state
						session = DBService.reloadSession(session);
						// The source is loaded again so that later saves use an entity that
						// belongs to the new session.
						source = load(source.getIdAsInt(), session);
					}
					catch (Exception ex)
					{
						ErrorHandler.handleError(ex, "Error reloading hibernate session");
					}
				}
							
				// Files with errors are added as well, so every file in the folder gets a Message
				// row.
				importFiles.add(importFile);
			}
			
			// once the batch is full, persist to db
			if (importFiles.size() >= batchSize)
			{
				// num is passed only as the log's starting number. Example: at the first flush
				// num=100 and size=100, so the log reads "[100] to [200]".
				processIndexBatch(num, importFiles.size(), session, source, importFiles, status);
				importFiles.clear();
			}
			
			// A subfolder or a batch that failed reloads its own session and closes this one
			if (!session.isOpen())
			{
				session = DBService.reloadSession(session);
				source = load(source.getIdAsInt(), session);
			}
		}
		
		// Saves the last partial batch. With a batch size of 100 and 250 files, batches go out at
		// 100 and 200, and the remaining 50 are saved here.
		if (importFiles.size() != 0)
		{
			processIndexBatch(num, importFiles.size(), session, source, importFiles, status);
			importFiles.clear();
		}			
		
		return num;
	}	
	

	/**
	 * Starts indexing at the source's folder path and passes the source's recursive flag down to
	 * indexImportFolder.
	 */
	public int indexImportSource(Session session, ImportSource source, ISynchronizer synchronizer, ISynchronizerStatus status) 
		throws IOException, ServiceException
	{	
		logger.info("Indexing import source=["+ source.getFolderPath() + "]; recursive=["+ source.isIncludeSubFolders() + "]");

		File folder = new File(source.getFolderPath());
		
		int num = indexImportFolder(session, source, folder, source.isIncludeSubFolders(), synchronizer, status);		
		return num;
	}
	
	
	/**
	 * Sends the source's pending messages to the archive server in pages of batchSize, each
	 * message in its own transaction. The loop ends when a page comes back empty, the synchronizer
	 * aborts, the server is inactive or fails its test, or the transfer rate is zero. Returns the
	 * number of committed messages. That count includes messages that were only marked duplicate,
	 * sent for reindexing or left untransferred, and leaves out those skipped as already archived
	 * or rolled back.
	 */
	public int archiveImportSource(Session session, ImportSource source, ISynchronizerStatus status, ITransferFactory factory, 
		ITransferFilter filter, int batchSize) 	throws ServiceException, TransferException
	{
		int num = 0;
		
		logger.info("Archiving import source ["+ source.getFolderPath()+ "]");
		
		ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
		MessageService messageService = ServiceLocator.locate(MessageService.class);
		TransferService transferService = ServiceLocator.locate(TransferService.class);
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		IndexService indexService = ServiceLocator.locate(IndexService.class);
		
		ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
		ITransferAdapter transferAdapter = TransferAdapterFactory.getInstance().getAdapter(archiveServer);
		GlobalSettings settings = globalService.loadGlobalSettings(session);
		
		List<Message> messages = messageService.listMessagesForTransferByInputSource(session, source, false, false, batchSize);
		Collection<Message> duplicates = null;
		
		boolean abort = false;
		TransferRate rate = null;
		Transaction tx = null;
		TransferStatus transferStatus = null;
		// This factory ties any reindex job that prepareForTransfer creates to this source.
		IReIndexJobFactory reIndexJobFactory = new ImportSourceReIndexJobFactory(source);
		
		while (!abort && !EmptyUtil.isEmpty(messages) && !status.isProcessAbort())
		{
			// Server availability is checked once per page, not once per message; a failed check
			// sets abort, so no further page is fetched.
			if (archiveServer.isActive() && transferAdapter.test(archiveServer))
			{			
				boolean error = false;
				String errorReason = null;
				
				// The transfer rate is read once per page, so a change during a page is seen only
				// on the next page.
				rate = transferService.getCurrentTransferRate(session, archiveServer, new Date());
				
				logger.info("Preparing ["+ messages.size() +"] messages for archiving transfer");
				
				for (Message message : messages)
				{
					ReIndexJob reIndexJob = null;
					
					// if message has already be archived somehow in the mean time, skip
					if (message.isArchived())
					{
						logger.info("Skipping message ["+ message.getIdAsString() + "|"+  message.getSubject() +"] as it has already been archived.");										
						continue;
					}

					try
					{
						if (status.isProcessAbort() || abort)
						{
							logger.info("Aborting archival of import source ["+ source.getFolderPath() + "] prematurely due to synchronizer abort.");
							break;
						}
										
						// A null rate means no rate applies and the transfer goes ahead. A bit
						// rate of exactly zero sets abort and leaves both loops, so no further
						// page is fetched.
						if (rate == null || rate.getBitRate() != 0)
						{
							transferService.doLoadPause(session, archiveServer);
							
							// After an error the session is replaced, so messages from the current
							// page are detached and must be reattached before they change.
							if (!session.contains(message))
								session.update(message);
							
							tx = session.beginTransaction();
							
							// check if we should abort the transfer of the message due to duplicate message
							if (settings.isMessageIdDuplicate())
							{
								// Checks for a message that already exists with the same
								// Message-ID. A match makes this message a duplicate: it takes the
								// first match's hash, is marked abandoned, and gets a mailbox
								// reindex job saved in the same transaction.
								duplicates = messageService.getDuplicatesByMessageId(session, message, Boolean.TRUE);
						
								if (!EmptyUtil.isEmpty(duplicates))
								{
									Message dupe = duplicates.iterator().next();
									
									message.setHash(dupe.getHash());
									
									message.setArchived(false);
									message.setDuplicate(true);
									message.setDuplicateMessageId(dupe.getIdAsInt());									
									message.setAbandoned(true);
									message.setAbandonedReason("Duplicate of message in local repository (Message ID: "+ dupe.getIdAsString() +").  ReInder job was issued.");
									
									logger.info("Import Message [ID: "+ message.getIdAsString() +"] is a duplicate of local message [ID: "+ dupe.getIdAsString() +"]");
	
									reIndexJob = indexService.createMailboxReIndexJob(source, message);
									
									DBService.save(session, reIndexJob);
								}
							}
							else
								logger.warn("Dupe test DISABLED in settings");
							
							// Duplicates skip the transfer but still go through the flush, the
							// commit and num++ below.
							if (!message.isDuplicate())
							{
								File localFile = new File(message.getLocalPath());
								logger.info("Commencing transfer of import message ["+ message.getIdAsString() +"|"+ message.getLocalPath() +"]");
								transferStatus = null;
							
								try
								{
									// The status returned here decides the branch below: reindex
									// saves a job, transfer copies the file and marks the message
									// archived, and the other outcomes are only logged.
									transferStatus = transferService.prepareForTransfer(session, message, localFile, archiveServer, filter, factory, reIndexJobFactory, false);								
									
									if (transferStatus.isReIndex())
									{
										try
										{
											DBService.save(session, transferStatus.getReIndexJob());
										}
										catch (Exception e)
										{
											// A failure to save the reindex job is only logged;
											// the message's transaction still commits.
											ErrorHandler.handleError(e, "Failed to create reindex job during import");
										}
									}
									else
									if (transferStatus.isTransfer())
									{
										message.setArchiveServer(transferService.transfer(session, archiveServer, factory, message, transferStatus.getTransferItem()));
										message.setArchived(true);
										message.setDateArchived(new Date());
									}
									else
									if (transferStatus.isDuplicate())
										logger.info("Message ["+ message.getSubject() +"] from ["+ message.getSenderAddress() +"] was not transferred or reindexed as it is a duplicate");
									else
									if (transferStatus.isLost())
										logger.warn("Message ["+ message.getSubject() +"] from ["+ message.getSenderAddress() +"] was not transferred or reindexed as it could not be found");
									else
									{
										logger.warn("Message ["+ message.getSubject() +"] from ["+ message.getSenderAddress() +"] was not transferred or reindexed.  See previous log entries for reason.");										
									}
								}
								finally
								{
									// The finally block closes the status even when the transfer
									// throws.
									if (transferStatus != null)								
										transferStatus.close();
								}
							}
							
							// The flush writes the message changes before the commit; num grows
							// only after a successful commit.
							session.flush();													
							tx.commit();
							
							num++;
						}
						else
						{
							logger.info("Import source archival aborted as transfer rate has reverted to zero.");
							abort = true;
							break;
						}
					}
					catch (Throwable e)
					{
						// Rolls back only a transaction that is still active. tx can still hold
						// the previous message's committed transaction, which is no longer active.
						if (tx != null)
							if (tx.isActive())
								tx.rollback();
						
						// record the error for the source and carry on with the next message
						error = true;
						// Only the last error's text is kept, so with several failures on a page
						// the source shows the reason of the final one.
						errorReason = e.getMessage();
						
						try
						{
							// reload the session, as an error may leave the hibernate session in an invalid state
							session = DBService.reloadSession(session);
							source = load(source.getIdAsInt(), session);
							// The settings and the archive server are reloaded along with the
							// source, because the old instances belong to the discarded session.
							settings = globalService.loadGlobalSettings(session);
							archiveServer = archiveServerService.loadArchiveServer(session);
						}
						catch (Exception ex)
						{
							ErrorHandler.handleError(ex, "Error reloading hibernate session while trying to archive an import source.");
						}
						
						ErrorHandler.handleError(e, "Error while archiving an import source");
						
						// An OutOfMemoryError sets the attempt count to the configured maximum
						// before markMessageError records the error.
						if (e instanceof OutOfMemoryError)
							message.setTransferAttempts(settings.getMaxTransferAttempts());
																					
						messageService.markMessageError(settings, message, e);
					}
				}
				
				// The source's failed flag reflects only the page just processed; a later page
				// without errors clears it again.
				if (error)
				{
					source.setFailed(true);
					source.setFailureMessage(errorReason);
				}	
				else
				{
					source.setFailed(false);
					source.setFailureMessage(null);
				}
			}
			else
			{
				logger.warn("Import source archival aborted.  Archive server is not available or is disabled.");				
				abort = true;
			}
			
			if (!abort)
				messages = messageService.listMessagesForTransferByInputSource(session, source, false, false, batchSize);
		}

		return num;
	}
	

	/**
	 * Marks the source's archived imported messages as purged and deletes their local files;
	 * abandoned messages are included too when the source enables purging ignored files. Each
	 * message gets its own transaction. The flag and the date are set before the file checks, so a
	 * missing file or a directory path still ends up marked purged. The method returns 0 on every
	 * path, including an abort.
	 */
	public int purgeImportSource(Session session, ImportSource source, ISynchronizerStatus status)
	{
		int num = 0;
		
		logger.info("Purging archived messages from import source ["+ source.getFolderPath() + "]");
		
		String hql = null;
		
		if (source.isPurgeIgnoredFilesAfterTransfer())
			hql = "select m from Message m " +
				"where m.imported=:imported and (m.archived=:archived or m.abandoned=:abandoned) " +
				"and m.purged=:purged and m.importSource.id=:importSourceId";
		else
			hql = "select m from Message m " +
				"where m.imported=:imported and m.archived=:archived " +
				"and m.purged=:purged and m.importSource.id=:importSourceId";
		
		Query query = session.createQuery(hql);
		query.setBoolean("imported", true);
		query.setBoolean("archived", true);
		query.setBoolean("purged", false);

		// The abandoned parameter is bound only when the chosen query names it.
		if (source.isPurgeIgnoredFilesAfterTransfer())
			query.setBoolean("abandoned", true);
		
		query.setInteger("importSourceId", source.getIdAsInt());
		
		List<Message> messages = query.list();
		File file;
		
		Transaction tx = null;
		if (!EmptyUtil.isEmpty(messages))
		{
			logger.info("["+ messages.size()+ "] imported messages found for purge");
			
			for (Message message : messages)
			{
				if (status.isProcessAbort())
				{
					logger.info("Aborting purge of import source ["+ source.getFolderPath() + "] prematurely due to synchronizer abort.");
					return 0;
				} 

				try
				{					
					if (message.getLocalPath() != null)
					{
						// After a reload earlier in the loop, the messages from the first query
						// are detached, so each is reattached before it changes.
						if (!session.contains(message))
							session.update(message);
						
						tx = session.beginTransaction();
						message.setPurged(true);
						message.setDatePurged(new Date());
						
						file = new File(message.getLocalPath());					
						
						if (file.exists())
						{
							if (!file.isDirectory())
							{
								logger.info("Purging import file from ["+ message.getLocalPath() +"] for message ["+ message.getIdAsString() +"]");
								
								// When the delete fails, the file is only scheduled for deletion
								// at JVM exit, while the message is already marked purged in this
								// transaction.
								if (!file.delete())
								{
									logger.warn("Local path ["+ message.getLocalPath() +"] for message ["+ message.getIdAsString() +"] failed to be deleted.  " +
											"Delete On Exit will be recorded.");
									file.deleteOnExit();
								}
							}
							else
								logger.warn("Local path ["+ message.getLocalPath() +"] for message ["+ message.getIdAsString() +"] designates a folder (not a file).  " +
									"Purge operation returning normally, but no file deleted.");
						}
						else
							logger.warn("Local path ["+ message.getLocalPath() +"] for message ["+ message.getIdAsString() +"] does not designate a valid file (file not found).  " +
								"Purge operation returning normally, but no file deleted.");
						
						tx.commit();
					}
					else
						logger.warn("Message ["+ message.getIdAsString() +"] does not have a local path and cannot be purged");
				}
				catch (Exception e)
				{
					// Rolls back only a transaction that is still active; tx can still hold the
					// previous message's committed transaction.
					if (tx != null)
						if (tx.isActive())
							tx.rollback();
					
					try
					{
						// reload the session, as an error may leave the hibernate session in an invalid state
						session = DBService.reloadSession(session);
					}
					catch (Exception ex)
					{
						ErrorHandler.handleError(ex, "Error reloading hibernate session");
					}
					
					ErrorHandler.handleError(e, "Error during import message purge for message ["+ message.getIdAsString() +"]");
				}
			}
		}	
		
		return 0;	
	}
	

	/**
	 * Matches across all sources. The address is lower-cased because processIndexBatch stores new
	 * unknown addresses in lower case.
	 */
	public UnknownImportMailbox loadByAddress(Session session, String address)
	{
		String hql = "select m from UnknownImportMailbox m where m.emailAddress=:address";
		
		Query query = session.createQuery(hql);
		query.setString("address", address.toLowerCase());
		
		return (UnknownImportMailbox) HibernateUtils.getUniqueResult(query);
	}

	
	/**
	 * The ID is parsed with Integer.valueOf, so text that is not a number throws
	 * NumberFormatException.
	 */
	public UnknownImportMailbox loadMailboxById(Session session, String ID)
	{
		return load(session, Integer.valueOf(ID), UnknownImportMailbox.class);
	}
	
	
	/**
	 * Like loadByAddress(Session, String), but limited to one source; handleAddressForImportFile
	 * and processIndexBatch use this form.
	 */
	public UnknownImportMailbox loadByAddress(Session session, ImportSource source, String address)
	{
		String hql = "select m from UnknownImportMailbox m where m.emailAddress=:address and m.importSource.id=:importSourceId";
		
		Query query = session.createQuery(hql);
		query.setString("address", address.toLowerCase());
		query.setInteger("importSourceId", source.getIdAsInt());
		
		return (UnknownImportMailbox) HibernateUtils.getUniqueResult(query);
	}	
	

	/**
	 * Works in two phases. First, each ImportFile is turned in memory into a Message: it reuses
	 * the row with the same local path or creates one, and collects recipients and unknown
	 * mailboxes. Then everything is saved in one transaction while the source's write lock is
	 * held. Any exception rolls back the whole batch, reloads the session and is only logged, so
	 * indexImportFolder carries on with the next batch. start and end are used only in the log
	 * text.
	 */
	private void processIndexBatch(int start, int end, Session session, ImportSource source, List<ImportFile> importFiles, ISynchronizerStatus status) throws ServiceException
	{
		logger.info("Processing index for files [" + start +"] to [" + (start + end) + "] in batch for bulk import of [" + source.getFolderPath()+ "]");
				
		ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
		MessageService messageService =  ServiceLocator.locate(MessageService.class);
		
		UnknownImportMailbox mailbox = null;
		String senderName = null;
		String senderAddress = null;
		boolean newMessage = false;
				
		Transaction tx = null;
		
		try
		{	
			List<Message> messages = new Vector<Message>(importFiles.size());
			List<Recipient> recpients = new LinkedList<Recipient>();
			List<UnknownImportMailbox> unknowns = new LinkedList<UnknownImportMailbox>();
			// Maps each address to the mailbox created in this batch, so an address found in
			// several files becomes one new row with a summed count.
			Map<String, UnknownImportMailbox> unknownsAdded = new HashMap<String, UnknownImportMailbox>();

			if (logger.isDebugEnabled())
				logger.debug("Loading Archive server details..");
			
			ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);
			
			if (logger.isDebugEnabled())
			{
				logger.debug("Archive server set to ["+ archiveServer.getName() + "|"+ archiveServer.getHost() +"]");
				logger.debug("Indexing ["+ importFiles.size() +"] files file for bulk import.");
			}
			
			for (ImportFile importFile : importFiles)
			{
				if (status.isProcessAbort())
				{
					logger.info("Aborting batch index of import source ["+ source.getFolderPath() + "] prematurely due to synchronizer abort.");
					break;
				} 

				if (logger.isDebugEnabled())
					logger.debug("Indexing ["+ importFile.getFile().getAbsolutePath() + "] for bulk import");
				
				// The lookup uses the absolute path, so indexing the same folder again updates the
				// existing rows instead of adding new ones.
				Message message = messageService.loadByLocalPath(session, importFile.getFile().getAbsolutePath());
								
				// NOT found in DB, then create a new message entry
				if (message == null)
				{
					message = new Message();
					newMessage = true;
				}
				else
				{
					newMessage = false;
					logger.info("Message ["+ message.getLocalPath()+"] already existed in db under ID ["+ message.getIdAsString() + "]");
				}
				
				// These fields are overwritten on every indexing. For an existing row this clears
				// the duplicate and purged flags but leaves archived unchanged.
				message.setArchiveServer(archiveServer);
				message.setBytes(importFile.getFile().length());
				message.setDateRecorded(new Date());
				message.setHash(importFile.getMessageHash());
				message.setImported(true);
				message.setLocalPath(importFile.getFile().getAbsolutePath());
				message.setImportSource(source);
				message.setMessageId(importFile.getMessageId());
				message.setMailbox(source.getOwner());
				message.setDuplicate(false);
				message.setPurged(false);
				
				// A file with an error becomes an abandoned message, and the ignore rules below
				// are skipped for it.
				if (importFile.isError())
				{
					message.setAbandoned(true);
					message.setAbandonedReason(importFile.getErrorMessage());
				}
				else
				{
					message.setAbandoned(false);
					message.setAbandonedReason(null);
					
					// Subject, sent date and sender are filled only for new rows, so an existing
					// row keeps the values from its first indexing.
					if (newMessage && importFile.getMail() != null)
					{
						try
						{
							InternetAddress iSender = importFile.getMail().getSenderInternetAddress();
							
							message.setSubject(importFile.getMail().getSubject());					
							message.setDateSent(importFile.getMail().getSentDate());
											
							if (iSender != null)
							{
								senderName = iSender.getPersonal();
								senderAddress = iSender.getAddress();
									
								// Cuts the value to 251 characters plus "...", which gives 254 and
								// fits within 255; a 300-character name is stored with 254
								// characters.
								if (senderName != null && senderName.length() > 255)
									senderName = senderName.substring(0, 251) + "...";
								
								if (senderAddress != null && senderAddress.length() > 255)
									senderAddress = senderAddress.substring(0, 251) + "...";
														
								message.setSenderName(senderName);
								message.setSenderAddress(senderAddress);
							}
						}
						catch (MessagingException e)
						{
							logger.error("Failed to parse message sent date for file ["+ importFile.getFile().getAbsolutePath() +"]", e);
						}
					}
				}
							
				messages.add(message);
						
				// Counts unknown addresses in three ways. An address created earlier in this batch
				// gets its count raised in memory. A row already in the database gets its count
				// raised on the loaded entity, which is not in unknowns and is written through
				// Hibernate's dirty checking at commit. A new valid address becomes a new row.
				if (source.isCollectUnknownMessages())
				{
					Map<String, EmailAddressCount> addresses = importFile.getUnknownAddresses();
					
					if (!EmptyUtil.isEmpty(addresses))
					{
						Collection<EmailAddressCount> vals = addresses.values();
						
						for (EmailAddressCount address : vals)
						{
							mailbox = unknownsAdded.get(address.getAddress());
							
							if (mailbox == null)
							{
								mailbox = loadByAddress(session, source, address.getAddress());
								
								if (mailbox == null)
								{
									if (MailUtility.isValidAddress(address.getAddress()))
									{
										mailbox = new UnknownImportMailbox();
										mailbox.setEmailAddress(address.getAddress().toLowerCase());
										mailbox.setName(address.getName());
										mailbox.setDateCreated(new Date());
										mailbox.setMessageCount(address.getCount());
										mailbox.setImportSource(source);
										
										unknownsAdded.put(address.getAddress(), mailbox);
										unknowns.add(mailbox);
									}
									else
										logger.info("Unknown recipient ["+ address.getAddress() +"] will not be created as the address is not a valid email address");
								}
								else
									mailbox.setMessageCount(mailbox.getMessageCount()+address.getCount());
							}
							else
								mailbox.setMessageCount(mailbox.getMessageCount()+address.getCount());						
						}
					}
				}
				
				if (newMessage && importFile.getMail() != null)
				{
					try
					{
						// Recipients are built only for new messages, so indexing an existing row
						// again adds no duplicate Recipient rows.
						DeliveryAddress[] iRecipients = MailUtility.getAllDeliveryRecipients(importFile.getMail());
						importFile.getMail().getSenderInternetAddress();
						
						if (iRecipients != null)
							for (int i=0; i<iRecipients.length; i++)
								recpients.add(messageService.toRecipient(message, iRecipients[i]));
					}
					catch (MessagingException e)
					{
						logger.error("Failed to parse message recipients or sender for file ["+ importFile.getFile().getAbsolutePath() +"]", e);
					}
				}
				
				// The ignore rules run only for messages not already abandoned, so an abandon
				// reason from a parse error is kept.
				if (!message.isAbandoned())
				{
					MessageIgnoreInfo ignoreInfo = isImportMessageIgnored(source, importFile, message);
				
					if (ignoreInfo.isIgnored())
					{
						message.setAbandoned(true);
						message.setAbandonedReason(ignoreInfo.getReason());
					}
				}
			}
				
			try
			{		
				// The lock is taken before the transaction starts and released in finally. A
				// LockException leaves tx null and goes to the outer catch, which drops the batch.
				lockImportSource(source); 
						
				tx = session.beginTransaction();
							
				// Messages are saved before recipients so that each message exists before the
				// Recipient that refers to it is saved.
				if (!EmptyUtil.isEmpty(messages))
					for (Message m : messages)
						DBService.save(session, m);
				
				if (!EmptyUtil.isEmpty(recpients))
					for (Recipient r : recpients)
						DBService.save(session, r);
				
				if (source.isCollectUnknownMessages())
				{
					if (!EmptyUtil.isEmpty(unknowns))
						for (UnknownImportMailbox u : unknowns)
							DBService.save(session, u);
				}	
											
				tx.commit();
			}		
			finally
			{
				releaseImportSource(source);
			}
		}
		catch (Exception e)
		{			
			// Rolls back only if the transaction was started and is still active; failures in the
			// first phase leave tx null.
			if (tx != null)
				if (tx.isActive())
					tx.rollback();
			
			try
			{
				// reload the session, as an error may leave the hibernate session in an invalid state
				session = DBService.reloadSession(session);
			}
			catch (Exception ex)
			{
				ErrorHandler.handleError(ex, "Error reloading hibernate session");
			}
		
			ErrorHandler.handleError(e, "Error processing batch index during bulk import");
		}
	}
	

	/**
	 * Returns seven counts keyed by name. abandoned leaves out messages that are also duplicate,
	 * lost or failed. archived, duplicate, failed and lost test only their own flag, so these can
	 * overlap; a message both archived and failed appears in both. incomplete counts messages with
	 * no state flag set, and total counts every message of the source.
	 */
	public Map<String, Number> getImportSourceCounts(Session session, ImportSource source)
	{
		Map<String, Number> counts = new HashMap<String, Number>();
		
		String hql = "select count(m.id) from Message m where m.importSource.id=:id and m.abandoned=1 and m.duplicate=0 and m.lost=0 and m.failed=0";
		Query query = session.createQuery(hql);
		query.setInteger("id", source.getIdAsInt());			
		Number abandoned = (Number) HibernateUtils.getUniqueResult(query);
	
		hql = "select count(m.id) from Message m where m.importSource.id=:id and m.archived=1";
		query = session.createQuery(hql);
		query.setInteger("id", source.getIdAsInt());			
		Number archived = (Number) HibernateUtils.getUniqueResult(query);
		
		hql = "select count(m.id) from Message m where m.importSource.id=:id and m.duplicate=1";
		query = session.createQuery(hql);
		query.setInteger("id", source.getIdAsInt());			
		Number duplicate = (Number) HibernateUtils.getUniqueResult(query);
		
		hql = "select count(m.id) from Message m where m.importSource.id=:id and m.failed=1";
		query = session.createQuery(hql);
		query.setInteger("id", source.getIdAsInt());			
		Number failed = (Number) HibernateUtils.getUniqueResult(query);
		
		hql = "select count(m.id) from Message m where m.importSource.id=:id and m.lost=1";
		query = session.createQuery(hql);
		query.setInteger("id", source.getIdAsInt());			
		Number lost = (Number) HibernateUtils.getUniqueResult(query);
		
		hql = "select count(m.id) from Message m where m.importSource.id=:id";
		query = session.createQuery(hql);
		query.setInteger("id", source.getIdAsInt());			
		Number total = (Number) HibernateUtils.getUniqueResult(query);
		
		hql = "select count(m.id) from Message m where m.importSource.id=:id and m.archived=0 and m.abandoned=0 and m.duplicate=0 and m.lost=0 and m.failed=0";
		query = session.createQuery(hql);
		query.setInteger("id", source.getIdAsInt());			
		Number incomplete = (Number) HibernateUtils.getUniqueResult(query);
				
		counts.put("abandoned", abandoned);
		counts.put("archived", archived);
		counts.put("duplicate", duplicate);
		counts.put("failed", failed);
		counts.put("lost", lost);
		counts.put("total", total);
		counts.put("incomplete", incomplete);
		
		return counts;
	}

	
	/**
	 * Applies three rules in order, and the first that matches sets ignored with its reason. A DSN
	 * is ignored unless the source includes NDRs. A file with no known addresses is ignored when
	 * the source's owner is missing or disabled. A company-only source ignores a file with no
	 * known addresses and either no unknown ones or unknown collection turned off. Example: a
	 * company-only source with an enabled owner and a file with only external addresses passes the
	 * second rule and matches the third.
	 */
	public MessageIgnoreInfo isImportMessageIgnored(ImportSource source, ImportFile file, Message message) throws MessagingException
	{
		MessageIgnoreInfo info = new MessageIgnoreInfo();
		info.setIgnored(false);
		
		// ignore DSN messages unless the source includes NDRs
		if (!source.isIncludeNDRs() && file.getMail() != null && file.getMail().isDSN())
		{
			info.setIgnored(true);
			info.setReason("DSN rule");
			return info;
		}
		
		// if NO references to either owner or existing mailboxes, then abandon
		if (EmptyUtil.isEmpty(file.getKnownAddresses()) &&  
				(source.getOwner() == null ||  !source.getOwner().isEnabled()))			
		{
			info.setIgnored(true);
			info.setReason("No active mailboxes referenced in message");
			return info;
		}
		
		// if message is actually external, then abandon
		if ((source.isCompanyEmailOnly()) &&
			EmptyUtil.isEmpty(file.getKnownAddresses()) &&			
			(EmptyUtil.isEmpty(file.getUnknownAddresses()) || !source.isCollectUnknownMessages()))
		{
			info.setIgnored(true);
			info.setReason("No valid addresses for company domains");
			return info;
		}
		
		return info;
	}
	
	
	public ImportSource load(int id, Session session)
	{
		// Loads by numeric id through ServiceBase.
		return super.load(session, id, ImportSource.class);
	}
	
	
	public ImportSource load(String id, Session session)
	{
		// Parses the id with Integer.valueOf, so text that is not a number throws
		// NumberFormatException.
		return super.load(session, Integer.valueOf(id), ImportSource.class);
	}
	

	/**
	 * Does nothing when no source has this id. Otherwise it detaches mailboxes, deletes unknown
	 * mailboxes, recipients and messages, and then the source itself. Recipients must go before
	 * messages because their delete selects them by the ids of this source's messages, which would
	 * no longer exist. No transaction is opened here.
	 */
	public void delete(String id, Session session)
	{	
		ImportSource source = load(id, session);
		
		if (source != null)
		{			
			deReferenceMailboxes(session, source);
			bulkDeleteUnknownMailboxes(session, source);
			buldDeleteRecipientsMessage(session, source);
			bulkDeleteMessages(session, source);
			
			session.delete(source);
		}
	}
	
	
	private void deReferenceMailboxes(Session session, ImportSource source)
	{
		// Bulk HQL updates go straight to the database, so Mailbox entities already loaded in this
		// session keep their old importSource.
		String hql = "update Mailbox m set m.importSource.id=null where m.importSource.id=:importSourceId";
		Query q = session.createQuery(hql);
		q.setInteger("importSourceId", source.getIdAsInt());
		q.executeUpdate();
	}
	
	
	public void bulkDeleteUnknownMailboxes(Session session, ImportSource source)
	{
		String hql = "delete UnknownImportMailbox a where a.importSource.id =:importSourceId";
		Query q = session.createQuery(hql);
		q.setInteger("importSourceId", source.getIdAsInt());
		q.executeUpdate();
	}

	
	public void buldDeleteRecipientsMessage(Session session, ImportSource source)
	{
		// Removes the recipients of every message of the source through one subquery on the
		// message ids.
		String hql = "delete Recipient where MessageId IN (Select id from Message where importSourceId=:importSourceId)";
		Query q = session.createQuery(hql);
		q.setInteger("importSourceId", source.getIdAsInt());
		q.executeUpdate();
	}

	
	public void bulkDeleteMessages(Session session, ImportSource source)
	{
		String hql = "delete Message m where m.importSource.id =:importSourceId";
		Query q = session.createQuery(hql);
		q.setInteger("importSourceId", source.getIdAsInt());
		q.executeUpdate();
	}
	
	
	/**
	 * Sets ignored to toIgnored for every unknown mailbox of the source whose ignored equals
	 * fromIgnored; for example, true and false mark all not-yet-ignored addresses as ignored.
	 */
	public void bulkUpdateUnknownMailboxes(Session session, ImportSource source, boolean toIgnored, boolean fromIgnored)
	{
		String hql = "update UnknownImportMailbox a set a.ignored=:toIgnored where a.ignored=:fromIgnored and a.importSource.id =:importSourceId";
		Query q = session.createQuery(hql);
		q.setBoolean("toIgnored", toIgnored);
		q.setBoolean("fromIgnored", fromIgnored);
		q.setInteger("importSourceId", source.getIdAsInt());						
		q.executeUpdate();
	}
	
	
	/**
	 * Builds, but does not save, a Mailbox for an unknown address. An existing mailbox with the
	 * lower-cased address is reused, and its item count, names, access path and source are
	 * overwritten. The name falls back to the address when the unknown mailbox has none. The
	 * caller must persist the result.
	 */
	public Mailbox createFromUnknownMailbox(Session session, UnknownImportMailbox mailbox) throws ServiceException
	{
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		Mailbox m = mailboxService.loadByAddress(session, mailbox.getEmailAddress().toLowerCase());
		
		if (m == null)
			m = new Mailbox();
		
		m.setItemCount(mailbox.getMessageCount());
		m.setMailbox(mailbox.getEmailAddress());
		m.setUsername(mailbox.getEmailAddress());
		m.setMailboxAccessPath(mailbox.getEmailAddress());
		m.setImported(true);
		m.setImportSource(mailbox.getImportSource());
		
		if (EmptyUtil.isEmpty(mailbox.getName()))
			m.setName(mailbox.getEmailAddress());
		else
			m.setName(mailbox.getName());
		
		return m;
	}

	
	/**
	 * The lock key is source.toString(), so two instances lock the same source only if their
	 * strings are equal. 60 * 1000L is passed as the wait limit, and LockException is thrown to
	 * the caller.
	 */
	public static final void lockImportSource(ImportSource source) throws LockException
	{
		ReadWriteLock.getInstance().acquireWriteLock(source.toString(), 60 * 1000L);
	}


	/**
	 * processIndexBatch calls this from a finally block, so it also runs when acquiring the lock
	 * threw.
	 */
	public static final void releaseImportSource(ImportSource source)
	{
		ReadWriteLock.getInstance().releaseWriteLock(source.toString());			
	}
}
