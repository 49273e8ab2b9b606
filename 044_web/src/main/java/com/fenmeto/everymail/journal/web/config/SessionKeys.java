/*
 * String keys with the fenmeto prefix for the admin, the chosen mail server and import location,
 * message source authentication, and mailbox query and page state.
 */
package com.fenmeto.everymail.journal.web.config;

public class SessionKeys {

	public static final String ADMIN = "fenmeto.admin";

	// User selections
	public static final String MAIL_SERVER_ID = "fenmeto.journal.server.id";
	public static final String IMPORT_LOCATION_ID = "fenmeto.import.location.id";

	// Message source authentication
	public static final String MESSAGE_SOURCE_AUTH = "fenmeto.message.source.auth";

	// Mailbox view filtering, ordering and paging
	public static final String MAILBOX_QUERY = "fenmeto.mailbox.query";
	public static final String EASTER = "fenmeto.easter";
	public static final String MAILBOX_PAGE = "fenmeto.mailbox.page";
	public static final String MAILBOX_PAGE_ENABLED = "fenmeto.mailbox.page.enabled";
	public static final String MAILBOX_PAGE_DISABLED = "fenmeto.mailbox.page.disabled";

	public static final String MAILBOX_QUERY_CLEAN = "fenmeto.mailbox.query.clean";
	
}
