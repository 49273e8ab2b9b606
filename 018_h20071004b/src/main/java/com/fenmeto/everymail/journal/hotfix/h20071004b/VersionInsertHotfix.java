/*
 * Copies the version held in the global settings into the application version record. A database
 * session is opened only to load the settings and is closed whether or not the load or the update
 * succeeds. Service failures are rethrown as a HotFixException.
 */
package com.fenmeto.everymail.journal.hotfix.h20071004b;

import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.VersionService;

import org.hibernate.Session;

/**
 * Records the version from the global settings as the application version.
 */
public class VersionInsertHotfix extends AbstractHotFix {

	private static final long serialVersionUID = -7050914945158290325L;

	public void applyHotFix() throws HotFixException {
		try {
            VersionService versionService = ServiceLocator.locate(VersionService.class);
            GlobalService globalService = ServiceLocator.locate(GlobalService.class);
            // Starts as null so the finally block can still refer to it when locating the service
            // or opening the session fails.
            Session session = null;
            try {
                DBService sessionService = ServiceLocator.locate(DBService.class);
                session = sessionService.openSession();
    			GlobalSettings settings = globalService.loadGlobalSettings(session);
    			// The update call is not given the session.
    			versionService.updateApplicationVersion(settings.getVersion());
            }
            finally {
                // Runs after success or any exception.
                DBService.closeSession(session);
            }
		} catch (ServiceException e) {
			// A ServiceException from any step above reaches callers only as a HotFixException.
			throw new HotFixException(e);
		}
	}

}
