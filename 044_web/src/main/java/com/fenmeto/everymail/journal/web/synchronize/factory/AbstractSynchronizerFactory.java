/*
 * Base for the synchronizer factories: init opens a database session, loads the global settings
 * through GlobalService, and hands them to the subclass's loadSchedule to build the schedule that
 * getSchedule then returns. The session is closed whether or not loading succeeds, and the
 * initialised flag is set only after a successful load. refresh simply reruns init, re-reading the
 * settings and replacing the schedule.
 */
package com.fenmeto.everymail.journal.web.synchronize.factory;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerSchedule;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.GlobalService;

import org.hibernate.Session;

/**
 * Synchronizer factory template class
 *
 */
public abstract class AbstractSynchronizerFactory implements ISynchronizerFactory  {

	/**
	 * Null until init succeeds, so getSchedule returns null before then.
	 */
	protected ISynchronizerSchedule schedule = null;
	/**
	 * Set true only at the end of a successful init; a failure on the first call leaves it false.
	 */
	protected boolean intialised = false;
	
	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#getSchedule()
	 */
	@Override
	public ISynchronizerSchedule getSchedule() {
		return schedule;
	}

	/**
	 * Load the schedule from Global Settings
	 * 
	 * @param settings	{@link GlobalSettings}
	 * @return			{@link ISynchronizerSchedule}
	 */
	protected abstract ISynchronizerSchedule loadSchedule (final GlobalSettings settings);

	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#init()
	 */
	@Override
	public void init () throws Exception {
		DBService dbService = ServiceLocator.locate(DBService.class);
		Session session = null;
		
		try {
			session = dbService.openSession();
			final GlobalService globalService = ServiceLocator.locate(GlobalService.class);
			final GlobalSettings settings = globalService.loadGlobalSettings(session);
			// The subclass hook decides which interval and start values from the settings feed its
			// schedule type.
			schedule = loadSchedule(settings);
		} finally {
			if (session != null) {
				session.close();
			}
		}
		
		// Reached only if nothing above threw, so a failed first load never marks the factory
		// initialised.
		intialised = true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#isInitialised()
	 */
	@Override
	public boolean isInitialised() {
		return intialised;
	}

	/*
	 * (non-Javadoc)
	 * @see com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory#refresh()
	 */
	@Override
	public void refresh() throws Exception {
		// Re-reads the settings; if loading throws, the exception propagates and the previous
		// schedule and flag stay as they were.
		init();
	}
	
}
