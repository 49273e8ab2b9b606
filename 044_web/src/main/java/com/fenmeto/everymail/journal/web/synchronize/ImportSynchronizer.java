package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFactory;
import com.fenmeto.everymail.journal.web.interfaces.ITransferFilter;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.synchronize.filter.ImportTransferFilter;
import com.fenmeto.everymail.journal.web.synchronize.status.DefaultSynchronizerStatus;
import com.fenmeto.everymail.journal.web.synchronize.task.ImportSynchronizeTask;
import com.fenmeto.everymail.journal.web.transfer.factory.ImportTransferFactory;

import java.io.File;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Indexes an import folder, waits until no unknown mailboxes remain, archives the folder,
 * optionally purges its files, and stores the transferred flag.
 */
public class ImportSynchronizer extends AbstractSynchronizer {
	
	private static Logger logger = Logger.getLogger(ImportSynchronizer.class);
	
	/**
	 * Passed to archiveImportSource as its batch size.
	 */
	static int MESSAGE_BATCH_SIZE = 10;
	
	/**
	 * Exceptions from the import service are not caught here and propagate to the caller.
	 */
	@Override
	protected void process(ISynchronizerTask task, Session session)
			throws Exception {

		ImportSynchronizeTask iTask = (ImportSynchronizeTask)task;
		
		ImportService importService = ServiceLocator.locate(ImportService.class);
		ImportSource source = importService.load(session, Integer.valueOf(iTask.getImportSourceId()), ImportSource.class);
		
		if(source == null) {
			logger.warn(new StringBuilder("Import location with ID [")
			.append(iTask.getImportSourceId())
			.append("] was not found.. aborting synchronization for this source")
			.toString());
			
			// Returns normally, so a missing source is only logged.
			return;
		}
		
		ITransferFactory factory = new ImportTransferFactory();
		ITransferFilter filter = new ImportTransferFilter();
		
		DefaultSynchronizerStatus status = new DefaultSynchronizerStatus(this);
		
		// Starts from the stored value. Paths that skip archival write the unchanged flag back in
		// the final update.
		boolean btransferred = source.isTransferred();
		
		int countUnknown = 0;

		// Most if not all of the work is done by the importService
		File fileSource = new File(source.getFolderPath());
		
		// A missing path or a plain file is only logged. The final update still runs and rewrites
		// the existing transferred flag.
		if(fileSource.exists()) {
			// make sure that our import source is a directory
			if(fileSource.isDirectory()) {
				
				// Before we can do anything we need to make sure that the import source has been indexed.  Otherwise, we have no
				// way of knowing what is ready for transfer.  The following call will index the import source and record the
				// total number of metadata files located
				if(!source.isIndexed()) {
					logger.info(new StringBuilder("Import source [")
					.append(source.getFolderPath())
					.append("] has not been indexed, commencing indexing...")
					.toString());
					// If indexing aborts, neither the indexed flag nor the final update is
					// written, so indexing starts over on the next run.
					int indexed = importService.indexImportSource(session, source, this, status);
					logger.info(new StringBuilder("[")
					.append(indexed)
					.append("] resources indexed for import source [")
					.append(source.getFolderPath())
					.append("]")
					.toString());
	
					if(!status.isProcessAbort()) {
						// Reload the session if necessary
						if(!session.isOpen() || session.isDirty() || !session.isConnected()) {
							// The session needs to be reloaded
							session = DBService.reloadSession(session);
						}
						
						// Mark the source as indexed
						Transaction tx = null;
						try {
							tx = session.beginTransaction();
							// The stored message count is the number of resources this indexing
							// pass found.
							source.setMessageCount(indexed);
							source.setIndexed(true);
							
							
							// We use session merge here because the service uses a different session to perform the indexing, so we cannot be sure
							// that our parent session has not been flushed by this point.
							source = (ImportSource)session.merge(source);
							
							// Update the message count and indexed status only
							tx.commit();
						}
						catch(Exception e) {
							if(tx != null && tx.isActive()) {
								tx.rollback();
							}
							// The error is logged but not rethrown. If this commit fails, the
							// source stays unindexed in the database and is indexed again next
							// run.
							ErrorHandler.handleError(e, "Failed to update import source location after indexing completed.");
							return;
						}
					}
				}
				else {
					logger.info(new StringBuilder("Import source [")
					.append(source.getFolderPath())
					.append("] has already been indexed.  No need to index again.")
					.toString());
				}
				
				if(!status.isProcessAbort()) {
					// Before we archive anything, we need to make sure that all unknown mailboxes have been correctly resolved or processed.  Otherwise, it would
					// be possible to import an incomplete conversation.
					countUnknown = importService.countUnknownMailboxes(session, source, false);
					
					// Any unknown mailbox defers both archival and purging for the whole source.
					if(countUnknown == 0) {
						
						// Now if the source is indexed and finished with the archival process, it can be considered for transfer
						if(source.isIndexed() && !source.isTransferred()) {
							logger.info(new StringBuilder("Import source [")
							.append(source.getFolderPath())
							.append("] has been indexed, commencing archival...")
							.toString());
							
							// Next, we check if eml records have been generated, and then if so archive them.  This must be done first because
							// even though we may already have generated eml records for import, they do not make it onto the archive server
							// until the user is able to decide whether to archive the message to a single or multiple user mailboxes.  Once
							// we are finished here, it will still be necessary to check to see if the entire source has been transferred as the
							// entire archival will not be complete until this process has been completed.
							int archived = importService.archiveImportSource(session, source, status, factory, filter, MESSAGE_BATCH_SIZE);
							logger.info(new StringBuilder("[")
							.append(archived)
							.append("] resources archived for import source [")
							.append(source.getFolderPath())
							.append("]")
							.toString());
							
							// Once complete, check whether the import is complete to see if all messages got transferred.
							if(!status.isProcessAbort()) {
								// A source with no messages is never marked transferred. For
								// example, a messageCount of 0 gives false even when isComplete is
								// true.
								btransferred = importService.isComplete(session, source) && source.getMessageCount() > 0;
								source.setTransferred(btransferred);
							}
						}
						else if(source.isTransferred()) {
							logger.warn(new StringBuilder("Import source [")
							.append(source.getFolderPath())
							.append("] has already been transferred.  No work required.")
							.toString());
						}
						
						// If files are set to be purged after transfer, then purge them.
						if(source.isPurgeFilesAfterTransfer()) {
							// Runs on every pass with no unknown mailboxes and purging enabled,
							// whether or not the source has finished transferring.
							int purged = importService.purgeImportSource(session, source, status);
							logger.info(new StringBuilder("[")
							.append(purged)
							.append("] resources purged after transfer for import source [")
							.append(source.getFolderPath())
							.append("]")
							.toString());
						}
					}
					else {
						logger.warn(new StringBuilder("Import source [")
						.append(source.getFolderPath())
						.append("] has unprocessed unknown mailboxes.  Synchronization will be deferred until resolved.")
						.toString());
					}
				}
			}
			else {
				logger.error(new StringBuilder("Import source [")
				.append(source.getFolderPath())
				.append("] does not designate a directory.")
				.toString());
			}
		}
		else {
			logger.error(new StringBuilder("Import source [")
			.append(source.getFolderPath())
			.append("] does not exist.")
			.toString());
		}
		
		// Only update the source if the process was not aborted.
		if(!status.isProcessAbort()) {
			// Only the transferred flag is written here. The message count and indexed flag were
			// committed separately after indexing.
			Transaction tx = null;
			try {
				tx = session.beginTransaction();
				source.setTransferred(btransferred);
				
				// We use session merge here because the service uses a different session to perform the work, so we cannot be sure
				// that our parent session has not been flushed by this point.
				source = (ImportSource)session.merge(source);
				
				// Update the transferred status
				tx.commit();
			}
			catch(Exception e) {
				if(tx != null && tx.isActive()) {
					tx.rollback();
				}
				ErrorHandler.handleError(e, "Failed to update import source location after processing archive.");
			}
		}
	}

}
