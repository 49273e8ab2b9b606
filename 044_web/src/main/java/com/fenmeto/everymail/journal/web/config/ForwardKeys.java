/*
 * String names of forward targets, grouped by comment; each value starts with fenmeto.forward and
 * must stay unique, since two constants with one value could not be told apart.
 */
package com.fenmeto.everymail.journal.web.config;

public class ForwardKeys {

	// Boot
	public static final String BOOT = "fenmeto.forward.boot";

	// Error
	public static final String ERROR = "fenmeto.forward.error";

	// Navigation
	public static final String HOME = "fenmeto.forward.home";

	// General
	public static final String SUCCESS = "fenmeto.forward.success";
	public static final String LIST = "fenmeto.forward.list";
	public static final String FAIL = "fenmeto.forward.fail";
	public static final String DUPLICATE = "fenmeto.forward.duplicate";
	public static final String SETUP = "fenmeto.forward.setup";
	public static final String DENIED = "fenmeto.forward.denied";
	public static final String MAILBOX_DENIED = "fenmeto.forward.mailbox.denied";
	public static final String EVAL = "fenmeto.forward.eval";
	public static final String JOURNAL_SERVER_SETUP = "fenmeto.forward.journal.server.setup";
	public static final String JOURNAL_SERVER_SYNCH = "fenmeto.forward.journal.server.synch";
	public static final String DUPLICATE_MAILBOX = "fenmeto.forward.duplicate.mailbox";
	/**
	 * Its value extends SUCCESS's value with .disabled, so it names a separate entry, not the
	 * success one.
	 */
	public static final String MAILBOX_LIST_DISABLED = "fenmeto.forward.success.disabled";
	


}
