package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.MessageNotFoundException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.adapter.exchange.ExchangeFolderFilter;
import com.fenmeto.everymail.journal.web.bean.TransferStatus;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.Folder;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.MailServer;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.domain.Recipient;
import com.fenmeto.everymail.journal.web.domain.TransferRate;
import com.fenmeto.everymail.journal.web.flavor.FlavorFactory;
import com.fenmeto.everymail.journal.web.interfaces.IMailFileWriter;
import com.fenmeto.everymail.journal.web.interfaces.IMailRecipient;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAdapter;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreFolder;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreMailItem;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFilter;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.FolderService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.model.MessageService;
import com.fenmeto.everymail.journal.web.model.TransferService;
import com.fenmeto.everymail.journal.web.synchronize.filter.OneTimeBackupTransferFilter;
import com.fenmeto.everymail.journal.web.synchronize.monitor.MaxMessagesIndexMonitor;
import com.fenmeto.everymail.journal.web.synchronize.task.MailboxSynchronizeTask;
import com.fenmeto.everymail.journal.web.transfer.factory.MailFileWriterFactory;
import com.fenmeto.everymail.journal.web.transfer.factory.MailboxReIndexJobFactory;
import com.fenmeto.everymail.journal.web.transfer.factory.StandardTransferFactory;
import com.fenmeto.everymail.journal.web.transfer.factory.TransferAdapterFactory;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * One-time backup of a mailbox. Each task indexes the messages of the mailbox's folders (folder
 * exclusions from the global settings are skipped) into local Message records, then transfers
 * them to the archive server, in rounds bounded by the index budget of the service settings. The
 * mailbox is marked archived once every folder is indexed and no message is left to transfer or
 * failed (a failed one may be retried from the failed messages screen).
 * JournalSynchronizer reuses doIndex and doTransfer for the journal mailbox.
 */
public class MailSynchronizer extends AbstractSynchronizer {

	private static Logger logger = Logger.getLogger(MailSynchronizer.class);

	/**
	 * Messages read from the store, and listed for transfer or clean-up, per batch.
	 */
	protected static final int MESSAGE_BATCH_SIZE = 10;

	public MailSynchronizer() {
	}

	@Override
	protected void process(ISynchronizerTask task, Session session) throws Exception {

		MailboxSynchronizeTask mTask = (MailboxSynchronizeTask) task;

		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		Mailbox mailbox = mailboxService.load(session, mTask.getMailboxId(), Mailbox.class);

		if (mailbox == null || !mailbox.isEnabled() || mailbox.getMailServer() == null) {
			logger.info("Skipping one-time backup of [" + task.getName() + "] as the mailbox is missing or disabled");
			return;
		}
		// The journal mailbox is left to the journal synchronizer.
		if (mailbox.isJournalMailbox()) {
			logger.info("Skipping one-time backup of [" + task.getName() + "] as it is the journal mailbox");
			return;
		}

		MailServer mailServer = mailbox.getMailServer();
		ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
		MessageService messageService = ServiceLocator.locate(MessageService.class);
		ArchiveServer archiveServer = archiveServerService.loadArchiveServer(session);

		MailStore store = new MailStore(mailServer, session);
		try {
			IMailStoreAdapter adapter = store.getAdapter();
			store.connect(adapter.getMailboxHost(mailServer, mailbox), adapter.getBackupAuthenticator(mailServer))
				.setDebug(logger.isDebugEnabled());

			ITransferFactory factory = new StandardTransferFactory(mailServer,
				FlavorFactory.getInstance().getFlavor(mailServer.getMailServerType()));
			ITransferFilter filter = new OneTimeBackupTransferFilter();
			MaxMessagesIndexMonitor monitor = new MaxMessagesIndexMonitor(
				ApplicationProperties.getInstance().getSettings().getIndexMaxMessages());

			Set<Folder> unrecorded = new HashSet<Folder>();
			boolean indexingComplete = false;
			while (!indexingComplete && !isPaused() && isRunning()) {
				monitor.resetCount();
				indexingComplete = doIndex(mailbox, archiveServer, store, session, true, monitor, unrecorded);
				if (archiveServer.isActive() && !isPaused() && isRunning()) {
					doTransfer(mailbox, archiveServer, store, filter, factory, session);
				}
			}

			// A folder holding a message that could not be recorded stays unmarked and the mailbox
			// unarchived, so a later task tries that message again.
			if (indexingComplete && unrecorded.isEmpty() && !isPaused() && isRunning()
					&& messageService.countMessagesForMailboxByArchiveStatus(session, mailServer, mailbox, false, false, false, false) == 0
					&& messageService.countMessagesForMailboxByArchiveStatus(session, mailServer, mailbox, false, false, true, true) == 0) {
				Transaction tx = session.beginTransaction();
				try {
					mailbox.setArchived(true);
					mailbox.setDateArchived(new Date());
					tx.commit();
				} finally {
					if (tx.isActive()) {
						tx.rollback();
					}
				}
				logger.info("One-time backup of mailbox [" + mailbox.getEmailAddress() + "] is complete");
			}
		} finally {
			store.disconnect();
		}
	}

	/**
	 * Records the store's messages of the mailbox as local Message rows, walking its folders
	 * (exclusions skipped) from where the monitor says the previous round stopped.
	 *
	 * @param skipIndexed true to pass over folders already marked indexed
	 * @return true when every folder was walked to its end, false when the round stopped early
	 * because the monitor's budget was spent or the synchronizer was paused or stopped
	 */
	protected boolean doIndex(Mailbox mailbox, ArchiveServer archiveServer, MailStore store, Session session,
			boolean skipIndexed, MaxMessagesIndexMonitor monitor) throws Exception {
		return doIndex(mailbox, archiveServer, store, session, skipIndexed, monitor, new HashSet<Folder>());
	}

	/**
	 * @param unrecorded gathers the folders in which a message could not be recorded, across the
	 * rounds of a task; such a folder is not marked indexed
	 */
	private boolean doIndex(Mailbox mailbox, ArchiveServer archiveServer, MailStore store, Session session,
			boolean skipIndexed, MaxMessagesIndexMonitor monitor, Set<Folder> unrecorded) throws Exception {

		FolderService folderService = ServiceLocator.locate(FolderService.class);
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);
		GlobalSettings settings = globalService.loadGlobalSettings(session);

		Collection<IMailStoreFolder> storeFolders = folderService.getStoreFoldersRecurse(store, mailbox,
			new ExchangeFolderFilter(settings.getExcludedFolders()));

		long itemCount = 0;
		if (storeFolders != null) {
			for (IMailStoreFolder storeFolder : storeFolders) {
				IMailStoreFolder.StoreFolderType type = storeFolder.getFolderType();
				if (type != null && type != IMailStoreFolder.StoreFolderType.MESSAGES
						&& type != IMailStoreFolder.StoreFolderType.UNKNOWN) {
					continue;
				}
				int total = storeFolder.getItemCount();
				itemCount += total;
				Folder folder = loadFolder(session, mailbox, storeFolder);
				if (skipIndexed && folder.isIndexed()) {
					continue;
				}
				setCurrentMessage("Indexing folder [" + storeFolder.getDisplayName() + "] of mailbox [" + mailbox.getEmailAddress() + "]");

				// The local folder is the monitor's key: its id keeps it the same across rounds.
				monitor.setTotalItemCount(folder, total);
				int position = monitor.getStartIndex(folder);
				while (position < total) {
					if (isPaused() || !isRunning() || monitor.isAbortIndexing()) {
						return false;
					}
					// Both ends of the range are included.
					int end = Math.min(position + MESSAGE_BATCH_SIZE, total) - 1;
					Collection<IMailStoreMailItem> items = storeFolder.getItems(position, end);
					if (EmptyUtil.isEmpty(items)) {
						break;
					}
					for (IMailStoreMailItem item : items) {
						Message indexed = indexItem(session, mailbox, archiveServer, folder, item);
						if (indexed == null) {
							unrecorded.add(folder);
						}
						monitor.recordMessageIndexed(folder, indexed);
					}
					position = end + 1;
				}
				if (unrecorded.contains(folder)) {
					continue;
				}

				Transaction tx = session.beginTransaction();
				try {
					folder.setIndexed(true);
					folder.setDateIndexed(new Date());
					tx.commit();
				} finally {
					if (tx.isActive()) {
						tx.rollback();
					}
				}
			}
		}

		Transaction tx = session.beginTransaction();
		try {
			mailbox.setIndexed(true);
			mailbox.setItemCount(itemCount);
			tx.commit();
		} finally {
			if (tx.isActive()) {
				tx.rollback();
			}
		}
		return true;
	}

	/**
	 * Transfers the mailbox's indexed messages that are not yet archived, lost, abandoned or
	 * failed. Each message is read from the store into a local file, checked by the filter and
	 * for duplicates, sent, and its file removed. A failed message is recorded for a later
	 * attempt and the rest go on.
	 */
	protected void doTransfer(Mailbox mailbox, ArchiveServer archiveServer, MailStore store, ITransferFilter filter,
			ITransferFactory factory, Session session) throws Exception {

		MessageService messageService = ServiceLocator.locate(MessageService.class);
		TransferService transferService = ServiceLocator.locate(TransferService.class);
		GlobalService globalService = ServiceLocator.locate(GlobalService.class);

		if (!TransferAdapterFactory.getInstance().getAdapter(archiveServer).test(archiveServer)) {
			logger.warn("Transfer for mailbox [" + mailbox.getEmailAddress() + "] skipped as the archive server is not available");
			return;
		}

		MailServer server = mailbox.getMailServer();
		GlobalSettings settings = globalService.loadGlobalSettings(session);
		MailboxReIndexJobFactory reIndexJobFactory = new MailboxReIndexJobFactory(mailbox);
		IMailFileWriter writer = new MailFileWriterFactory().getMailWriter(session, server);
		// A message that stays listed after its turn (its error was recorded in another session)
		// is not tried twice in one call.
		Set<Serializable> tried = new HashSet<Serializable>();

		List<Message> messages = messageService.listMessagesForTransferByMailbox(session, server, mailbox, false, false, false, false, MESSAGE_BATCH_SIZE);
		while (!EmptyUtil.isEmpty(messages)) {
			boolean progress = false;
			for (Message message : messages) {
				if (isPaused() || !isRunning()) {
					return;
				}
				if (!tried.add(message.getId())) {
					continue;
				}
				progress = true;

				TransferRate rate = transferService.getCurrentTransferRate(session, archiveServer, new Date());
				if (rate != null && rate.getBitRate() == 0) {
					logger.info("Transfer for mailbox [" + mailbox.getEmailAddress() + "] stopped as the transfer rate is zero");
					return;
				}
				transferService.doLoadPause(session, archiveServer, rate);
				setCurrentMessage("Transferring message [" + message.getIdAsString() + "] of mailbox [" + mailbox.getEmailAddress() + "]");

				File localFile = new File(messageService.buildLocalPath(session, message));
				TransferStatus status = null;
				Transaction tx = null;
				try {
					boolean lost = false;
					try {
						writer.write(store.getAdapter().getItemStream(message.getRemotePath()), localFile, true);
					} catch (MessageNotFoundException e) {
						ErrorHandler.handleWarning(e, "Message [" + message.getRemotePath() + "] was not found in mailbox [" + mailbox.getEmailAddress() + "]");
						lost = true;
						message.setLost(true);
					}

					tx = session.beginTransaction();
					status = transferService.prepareForTransfer(session, message, localFile, archiveServer, filter, factory, reIndexJobFactory, lost);
					if (status.isReIndex()) {
						DBService.save(session, status.getReIndexJob());
					} else if (status.isTransfer()) {
						message.setArchiveServer(transferService.transfer(session, archiveServer, factory, message, status.getTransferItem()));
						message.setArchived(true);
						message.setDateArchived(new Date());
					}
					session.flush();
					tx.commit();
				} catch (Throwable e) {
					if (tx != null && tx.isActive()) {
						tx.rollback();
					}
					// The error is written in its own session; this copy must not overwrite it.
					session.evict(message);
					ErrorHandler.handleError(e, "Failed to transfer message [" + message.getIdAsString() + "] of mailbox [" + mailbox.getEmailAddress() + "]");
					messageService.markMessageError(settings, message, e);
				} finally {
					if (status != null) {
						status.close();
					}
					localFile.delete();
				}
			}
			if (!progress) {
				break;
			}
			messages = messageService.listMessagesForTransferByMailbox(session, server, mailbox, false, false, false, false, MESSAGE_BATCH_SIZE);
		}
	}

	/**
	 * The local record of a store folder, created when it does not exist yet. Parents come before
	 * their children in the folder walk, so a parent's record is already there.
	 */
	private Folder loadFolder(Session session, Mailbox mailbox, IMailStoreFolder storeFolder) throws Exception {
		FolderService folderService = ServiceLocator.locate(FolderService.class);
		Folder folder = folderService.loadByStoreFolder(session, mailbox, storeFolder);
		if (folder == null) {
			folder = new Folder();
			folder.setMailbox(mailbox);
			folder.setName(storeFolder.getDisplayName());
			folder.setAbsolutePath(storeFolder.getAbsolutePath());
			folder.setRelativePath(storeFolder.getRelativePath());
			folder.setMailStoreId(storeFolder.getId());
			if (storeFolder.getParentFolder() != null) {
				folder.setParent(folderService.loadByStoreFolder(session, mailbox, storeFolder.getParentFolder()));
			}
			folder.setDisplayPath(folderService.calculateDisplayPath(folder));
			try {
				folder.setAbsoluteRelativePath(folderService.getRelativePathFromAbsolute(mailbox.getMailServer(), storeFolder));
			} catch (Exception e) {
				ErrorHandler.handleWarning(e, "Failed to work out the relative path of folder [" + storeFolder.getAbsolutePath() + "]");
				folder.setAbsoluteRelativePath("");
			}
			Transaction tx = session.beginTransaction();
			try {
				DBService.save(session, folder);
				tx.commit();
			} finally {
				if (tx.isActive()) {
					tx.rollback();
				}
			}
		}
		return folder;
	}

	/**
	 * Records one store item as a Message of the folder, unless it is recorded already.
	 *
	 * @return the message, or null when the item could not be recorded
	 */
	private Message indexItem(Session session, Mailbox mailbox, ArchiveServer archiveServer, Folder folder, IMailStoreMailItem item) {
		MessageService messageService = null;
		Message message = null;
		List<Recipient> recipients = new ArrayList<Recipient>();
		Transaction tx = null;
		try {
			messageService = ServiceLocator.locate(MessageService.class);
			MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
			message = messageService.loadByPath(session, folder, item.getAbsolutePath());
			if (message != null) {
				return message;
			}

			message = new Message();
			message.setMailbox(mailbox);
			message.setFolder(folder);
			message.setArchiveServer(archiveServer);
			message.setJournal(mailbox.isJournalMailbox());
			message.setRemotePath(item.getAbsolutePath());
			message.setMessageId(item.getMessageId());
			message.setSubject(item.getSubject());
			message.setSenderAddress(item.getFromAddress());
			message.setBytes(item.getSize());
			message.setDateSent(item.getDate());
			message.setDateReceived(item.getDate());
			message.setDateRecorded(new Date());

			List<IMailRecipient> addresses = new ArrayList<IMailRecipient>();
			if (item.getRecipients() != null) {
				for (IMailRecipient address : item.getRecipients()) {
					if (address != null && address.getAddress() != null) {
						addresses.add(address);
						Recipient recipient = messageService.toRecipient(message, address.getAddress());
						// The recipient's own mailbox on this server, which the journal filter checks
						recipient.setMailbox(mailboxService.loadByAddress(session, address.getAddress().getAddress(), mailbox.getMailServer()));
						recipients.add(recipient);
					}
				}
			}
			message.setRecipients(recipients);
			if (!EmptyUtil.isEmpty(message.getSenderAddress())) {
				message.setMessageType(messageService.getMessageType(mailbox.getMailServer(), message.getSenderAddress(),
					addresses.toArray(new IMailRecipient[addresses.size()])));
			}

			tx = session.beginTransaction();
			DBService.save(session, message);
			for (Recipient recipient : recipients) {
				DBService.save(session, recipient);
			}
			tx.commit();
			return message;
		} catch (Exception e) {
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			if (message != null && session.contains(message)) {
				session.evict(message);
			}
			for (Recipient recipient : recipients) {
				if (session.contains(recipient)) {
					session.evict(recipient);
				}
			}
			ErrorHandler.handleError(e, "Failed to index a message of folder [" + folder.getAbsolutePath() + "] in mailbox [" + mailbox.getEmailAddress() + "]");
			return null;
		}
	}
}
