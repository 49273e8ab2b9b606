/*
 * Hotfix step that opens a database session, passes it to FolderService.verifyAllFolders, logs the
 * count it returns, routes any exception to ErrorHandler, and closes the session in every case.
 */
package com.fenmeto.everymail.journal.hotfix.h20071122;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.HotFixException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.hotfix.AbstractHotFix;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.FolderService;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class VerifyFolderHotfix extends AbstractHotFix {
	private static final long serialVersionUID = -6289766548908441324L;
	static Logger logger = Logger.getLogger(VerifyFolderHotfix.class);
	
	@Override
	public void applyHotFix() throws HotFixException {
		// Declared outside the try so the finally block can reach it; it stays null if locating a
		// service or opening the session fails, and that null is still passed to closeSession.
		Session s = null;
		try {
			DBService dbService = ServiceLocator.locate(DBService.class);
			
			FolderService folderService = ServiceLocator.locate(FolderService.class);
			
			s = dbService.openSession();
			
			int res = folderService.verifyAllFolders(s, true);
			logger.info("Verified [" + res + "] mailbox folders");
		}
		catch (Exception e) {
			// Catches every Exception, so this method does not throw HotFixException itself.
			ErrorHandler.handleError(e, "Error during folder validation hotfix");
		}
		finally {
			DBService.closeSession(s);
		}
	}
}
