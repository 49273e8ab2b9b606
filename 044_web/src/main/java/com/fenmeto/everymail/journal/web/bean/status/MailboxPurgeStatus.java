package com.fenmeto.everymail.journal.web.bean.status;

/**
 * Process-wide text of the step the mailbox purge is at, or null when no purge runs.
 */
public final class MailboxPurgeStatus {

	private static final MailboxPurgeStatus instance = new MailboxPurgeStatus();

	private String status;

	private MailboxPurgeStatus() {
	}

	public static MailboxPurgeStatus getInstance() {
		return instance;
	}

	public synchronized String getStatus() {
		return status;
	}

	public synchronized void setStatus(String status) {
		this.status = status;
	}

	public synchronized void reset() {
		this.status = null;
	}
}
