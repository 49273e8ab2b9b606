/*
 * Turns incomplete import sources into bulk import tasks and later weeds out those that should no
 * longer run. getTasks reads the sources from ImportService and makes one ImportSynchronizeTask
 * per source, holding its integer id and named by its folder path; verifyTasks reloads each source
 * in a new session and drops disabled or completed ones. The schedule uses the import interval and
 * start from the global settings.
 */
package com.fenmeto.everymail.journal.web.synchronize.factory;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerSchedule;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerTask;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.synchronize.schedule.ImportSynchronizerSchedule;
import com.fenmeto.everymail.journal.web.synchronize.task.ImportSynchronizeTask;
import com.fenmeto.util.EmptyUtil;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.hibernate.Session;

public class ImportSynchronizerFactory extends AbstractSynchronizerFactory {
	
	@Override
	protected ISynchronizerSchedule loadSchedule (final GlobalSettings settings) {
		// Built from the import-specific interval and start settings.
		return new ImportSynchronizerSchedule(
				settings.getImportSynchronizeInterval(),
				settings.getImportSynchronizeStart());
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#getTasks()
	 */
	@Override
	public Collection<ISynchronizerTask> getTasks() throws Exception {
		// Null when no incomplete source is found; otherwise one task per source, in list order.
		Collection<ISynchronizerTask> tasks = null;
				
		DBService dbService = ServiceLocator.locate(DBService.class);
		Session session = null;
		
		try {
			session = dbService.openSession();
			final ImportService importService = ServiceLocator.locate(ImportService.class);
			
			final List<ImportSource> sources = importService.listIncompleteSources(session);
			
			if (!EmptyUtil.isEmpty(sources)) {
				tasks = new LinkedList<ISynchronizerTask>();
				
				ImportSynchronizeTask task = null;
				
				for (final ImportSource source: sources) {
					task = new ImportSynchronizeTask();
					// Only the id is stored, so verifyTasks must reload the source to see its
					// current state.
					task.setImportSourceId(source.getIdAsInt());
					task.setName(source.getFolderPath());
					tasks.add(task);
				}
			}
		} finally {
			// Session closed even when listing the sources throws.
			if (session != null) {
				session.close();
			}
		}
		return tasks;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#verifyTasks(java.util.Collection)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends Collection<ISynchronizerTask>> T verifyTasks(final T tasks) throws Exception {
		// Stays null for an empty argument, in which case no session is opened and tasks is
		// returned as passed.
		Collection<ISynchronizerTask> illegal = null;
		
		if (!EmptyUtil.isEmpty(tasks)) {
			DBService dbService = null;
			Session session = null;
			
			try {
				dbService = ServiceLocator.locate(DBService.class);
				session = dbService.openSession();
	
				illegal = new LinkedList<ISynchronizerTask>();
				
				//Reload each import source to drop those disabled or completed in the meantime
				ImportSynchronizeTask cTask = null;
				final ImportService importService = ServiceLocator.locate(ImportService.class);
				ImportSource source = null;
				for (ISynchronizerTask task : tasks) {
					// Every task must be an ImportSynchronizeTask; any other type throws
					// ClassCastException.
					cTask = (ImportSynchronizeTask)task;
					// The int id is boxed because load takes an object key.
					source = importService.load(session, Integer.valueOf(cTask.getImportSourceId()), ImportSource.class);
					// && binds tighter than ||, so this reads disabled OR (transferred AND
					// complete), and isComplete is queried only for an enabled, transferred
					// source. Example: an enabled source that is transferred but not complete
					// keeps its task.
					if (source.isDisabled() || source.isTransferred() && importService.isComplete(session, source)) {
						illegal.add(task);
					}
				}
				// Removes the collected tasks from the caller's collection in place, after
				// iteration has ended.
				tasks.removeAll(illegal);
			} finally {
				DBService.closeSession(session);
			}
		}
		
		return tasks;
	}
}
