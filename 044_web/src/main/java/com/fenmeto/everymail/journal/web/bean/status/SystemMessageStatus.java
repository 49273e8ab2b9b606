/*
 * Singleton that caches whether any system message is unread, counting them through the message
 * service in a new session on first use and keeping the answer until flush clears it.
 */
package com.fenmeto.everymail.journal.web.bean.status;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.SystemMessageService;

import org.hibernate.Session;

public final class SystemMessageStatus {

	private static final SystemMessageStatus instance = new SystemMessageStatus();

	private Boolean error;

	private SystemMessageStatus() {
	}

	public static final SystemMessageStatus getInstance() {
		return instance;
	}

	public synchronized boolean isUnreadMessages() {
		// The field named error only stores the unread flag; a failed count leaves it null, so the
		// next call queries again.
		if (error == null) {

			Session session = null;

			try {
				DBService service = ServiceLocator.locate(DBService.class);
				session = service.openSession();
				SystemMessageService systemMessageService = ServiceLocator.locate(SystemMessageService.class);
				long count = systemMessageService.countUnread(session);
				if (count > 0) {
					error = Boolean.TRUE;
				} else {
					error = Boolean.FALSE;
				}

			} catch (Exception e) {
				ErrorHandler.handleWarning(e, "Error obtaining system message status");
			} finally {
				DBService.closeSession(session);
			}
		}

		// When the count failed, unread messages are reported as present.
		return (error == null ? Boolean.TRUE : error).booleanValue();
	}

	public synchronized void flush() {
		error = null;
	}

}
