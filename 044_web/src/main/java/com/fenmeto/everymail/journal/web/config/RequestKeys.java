/*
 * String constants used as names for values, grouped by comment headings, each starting with
 * fenmeto. Two constants share one value: MAIL_SERVER and JOURNAL_SERVER are both
 * fenmeto.journal.server, so they read and write the same entry. Every other value here is listed
 * once, so a new key needs a string not already used.
 */
package com.fenmeto.everymail.journal.web.config;

public class RequestKeys {

	// Error
	public static final String ERROR = "fenmeto.error";

	// Hibernate
	public static final String HIBERNATE_SESSION = "fenmeto.hibernate.session";

	// About
	public static final String ABOUT_BEAN = "fenmeto.about.bean";

	// Mail Server Setup
	public static final String MAIL_SERVER = "fenmeto.journal.server";
	/**
	 * These setup keys extend the fenmeto.journal.server value with a suffix such as .type or
	 * .list, so each names its own entry even though the prefix matches MAIL_SERVER.
	 */
	public static final String MAIL_SERVER_TYPE = "fenmeto.journal.server.type";
	public static final String MAIL_SERVER_FLAVOR = "fenmeto.journal.server.flavor";
	public static final String MAIL_SERVER_LIST = "fenmeto.journal.server.list";
	/**
	 * The archive, LDAP and folder lists use their own prefixes, not the journal server one.
	 */
	public static final String ARCHIVE_SERVER_LIST = "fenmeto.archive.server.list";
	public static final String LDAP_SERVER_LIST = "fenmeto.ldap.server.list";
	public static final String FOLDER_LIST = "fenmeto.folder.list";
	public static final String PUBLIC_FOLDER_LIST = "fenmeto.public.folder.list";

	// Mail Server Setup
	public static final String MAIL_SERVER_TYPE_LIST = "fenmeto.journal.server.type.list";
	/**
	 * MAIL_SERVER_TYPE_LIST above is MAIL_SERVER_TYPE's value plus .list, a separate entry from
	 * the single type.
	 */
	public static final String SERVER_DOMAIN_LIST = "fenmeto.server.domain.list";
	public static final String PROTOCOL_LIST = "fenmeto.protocol.list";
	public static final String LDAP_PROTOCOL_LIST = "fenmeto.ldap.protocol.list";
	public static final String TRANSFER_PROTOCOL_LIST = "fenmeto.transfer.protocol.list";
	public static final String TRANSFER_SCHEDULE_LIST = "fenmeto.transfer.schedule.list";
	public static final String TRANSFER_RATE_LIST = "fenmeto.transfer.rate.list";
	public static final String TRANSFER_OUTBOUND_RATE_LIST = "fenmeto.transfer.outbound.rate.list";
	/**
	 * Its value is fenmeto.transfer.maxrate, which does not share the fenmeto.transfer.rate prefix
	 * of the rate lists.
	 */
	public static final String TRANSFER_RATE_MAX = "fenmeto.transfer.maxrate";
	public static final String STORE_PROTOCOL_LIST = "fenmeto.store.protocol.list";

	// Journal Config
	public static final String JOURNAL_SERVER = "fenmeto.journal.server";

	// SQL
	public static final String SQL_RESULT = "fenmeto.sql.result";
	/**
	 * Distinct from ERROR's value fenmeto.error, so both entries can be set at once.
	 */
	public static final String SQL_ERROR = "fenmeto.sql.error";

	// DB Management
	public static final String DB_TABLE_LIST = "fenmeto.db.table.list";
	public static final String DB_SYS_TABLE_LIST = "fenmeto.db.sys.table.list";

	// Mailbox
	public static final String MAILBOX_COUNT = "fenmeto.mailbox.count";
	/**
	 * Adds a journal segment to MAILBOX_COUNT's value, making the two counts separate entries.
	 */
	public static final String JOURNAL_MAILBOX_COUNT = "fenmeto.journal.mailbox.count";
	public static final String MAILBOX_LIST = "fenmeto.mailbox.list";
	/**
	 * The max, size and offset keys extend MAILBOX_LIST's value, so each has its own name beside
	 * the list.
	 */
	public static final String MAILBOX_LIST_MAX = "fenmeto.mailbox.list.max";
	public static final String MAILBOX_LIST_SIZE = "fenmeto.mailbox.list.size";
	public static final String MAILBOX_LIST_OFFSET = "fenmeto.mailbox.list.offset";
	public static final String MAILBOX = "fenmeto.mailbox";
	/**
	 * MAILBOX_ID is MAILBOX's value plus .id.
	 */
	public static final String MAILBOX_ID = "fenmeto.mailbox.id";

	// Pending Users
	public static final String PENDING_USER_CREATE_COUNT = "fenmeto.pending.user.create.count";
	public static final String PENDING_USER_CREATE_LIST = "fenmeto.pending.user.create.list";
	/**
	 * Its value is fenmeto.unknown.list, with neither a pending nor a mailbox segment.
	 */
	public static final String UNKNOWN_MAILBOX_LIST = "fenmeto.unknown.list";

	// Synchronizers
	public static final String SYNCHRONIZERS_RUNNING = "fenmeto.synchronizers.running";
	/**
	 * The one-running and one-paused keys extend the fenmeto.synchronizers prefix with .one, apart
	 * from SYNCHRONIZERS_RUNNING.
	 */
	public static final String SYNCHRONIZERS_ONE_RUNNING = "fenmeto.synchronizers.one.running";
	public static final String SYNCHRONIZERS_ONE_PAUSED = "fenmeto.synchronizers.one.paused";

	// Messages
	public static final String MESSAGE = "fenmeto.message";
	public static final String MESSAGE_LIST = "fenmeto.message.list";
	/**
	 * The message list keys follow the same max and size suffixes as the mailbox list keys, under
	 * fenmeto.message.list.
	 */
	public static final String MESSAGE_LIST_MAX = "fenmeto.message.list.max";
	public static final String MESSAGE_LIST_SIZE = "fenmeto.message.list.size";
	public static final String MESSAGE_COUNT = "fenmeto.message.count";

	// Synchronization
	public static final String LDAP_SYNC_STATUS = "fenmeto.ldap.sync.status";
	/**
	 * A second Synchronization heading appears further down; this one holds only the two status
	 * keys.
	 */
	public static final String STORE_SYNC_STATUS = "fenmeto.store.sync.status";

	// Logs
	public static final String LOG_LIST = "fenmeto.log.list";
	public static final String LOG_PATH = "fenmeto.log.path";

	// Backups
	public static final String BACKUP_LIST = "fenmeto.backup.list";
	public static final String BACKUP_PATH = "fenmeto.backup.path";
	public static final String BACKUP_FILE = "fenmeto.backup.file";
	/**
	 * The interval key's value is fenmeto.auto.backup.interval, without the next segment of
	 * AUTO_BACKUP_NEXT_RUN.
	 */
	public static final String AUTO_BACKUP_NEXT_RUN = "fenmeto.auto.backup.next.run";
	public static final String AUTO_BACKUP_NEXT_INTERVAL = "fenmeto.auto.backup.interval";
	public static final String AUTO_BACKUP_ENABLED = "fenmeto.auto.backup.enabled";

	// LDAP
	public static final String AUTHENTICATOR_LIST = "fenmeto.authenticator.list";
	/**
	 * AUTHENTICATOR is AUTHENTICATOR_LIST's value without .list.
	 */
	public static final String AUTHENTICATOR = "fenmeto.authenticator";

	// Global Settings
	public static final String GLOBAL_SETTINGS = "fenmeto.global.settings";

	// Forward
	public static final String FORWARD = "fenmeto.forward";

	// Destination
	public static final String DESTINATION = "fenmeto.destination";

	// Warnings
	public static final String WARNING = "fenmeto.warning";

	// Journal Service Counts
	public static final String COUNT_TOTAL_MESSAGES = "fenmeto.count.total";
	/**
	 * Count keys use fenmeto.count. and sum keys fenmeto.sum., so a count and a sum with the same
	 * suffix, e.g. total, never collide.
	 */
	public static final String COUNT_ARCHIVED_MESSAGES = "fenmeto.count.archived";
	public static final String COUNT_LOST_MESSAGES = "fenmeto.count.lost";
	public static final String COUNT_ABANDONED_MESSAGES = "fenmeto.count.abandoned";
	public static final String COUNT_FAILED_MESSAGES = "fenmeto.count.failed";
	public static final String COUNT_DUPLICATE_MESSAGES = "fenmeto.count.duplicate";

	public static final String SUM_TOTAL_MESSAGES = "fenmeto.sum.total";
	public static final String SUM_ARCHIVED_MESSAGES = "fenmeto.sum.archived";
	/**
	 * PERCENTAGE_COMPLETE has its own prefix and belongs to neither the count nor the sum group.
	 */
	public static final String PERCENTAGE_COMPLETE = "fenmeto.percentage.complete";

	// Hotfixes
	public static final String HOTFIX_LIST = "fenmeto.hotfix.list";
	public static final String HOTFIX = "fenmeto.hotfix";
	public static final String HOTFIX_FILE = "fenmeto.hotfix.file";
	/**
	 * HOTFIX_FILE and HOTFIX_ERROR extend HOTFIX's value, and HOTFIX_ERROR differs from the
	 * general ERROR key.
	 */
	public static final String HOTFIX_ERROR = "fenmeto.hotfix.error";

	// Status
	public static final String STATUS_REPORT = "fenmeto.status.report";
	/**
	 * STATUS_REPORT_ON adds .on to STATUS_REPORT's value.
	 */
	public static final String STATUS_REPORT_ON = "fenmeto.status.report.on";

	// Synchronization
	public static final String JOURNAL_NEXT_SYNC_TIME = "fenmeto.journal.next.sync.time";
	/**
	 * Each of journal, LDAP, mail and contact gets three keys: a next time, a scheduled time and a
	 * schedule.
	 */
	public static final String LDAP_NEXT_SYNC_TIME = "fenmeto.ldap.next.sync.time";
	public static final String MAIL_NEXT_SYNC_TIME = "fenmeto.mail.next.sync.time";
	public static final String CONTACT_NEXT_SYNC_TIME = "fenmeto.contact.next.sync.time";
	public static final String JOURNAL_SCHEDULED_SYNC_TIME = "fenmeto.journal.scheduled.sync.time";
	/**
	 * The LDAP, mail and contact scheduled-time values end in scheduled.scheduled.time while the
	 * journal one ends in scheduled.sync.time, so use these constants rather than building the
	 * names from a pattern.
	 */
	public static final String LDAP_SCHEDULED_SYNC_TIME = "fenmeto.ldap.scheduled.scheduled.time";
	public static final String MAIL_SCHEDULED_SYNC_TIME = "fenmeto.mail.scheduled.scheduled.time";
	public static final String CONTACT_SCHEDULED_SYNC_TIME = "fenmeto.contact.scheduled.scheduled.time";
	public static final String JOURNAL_SCHEDULE = "fenmeto.journal.schedule";
	public static final String LDAP_SCHEDULE = "fenmeto.ldap.schedule";
	public static final String MAIL_SCHEDULE = "fenmeto.mail.schedule";
	public static final String CONTACT_SCHEDULE = "fenmeto.contact.schedule";

	// Maintenance Mode
	public static final String MAINTENANCE_MODE_ACTIVE = "fenmeto.maintenance.active";
	/**
	 * ACTIVE and EXPIRES share the fenmeto.maintenance prefix and differ only in the last segment.
	 */
	public static final String MAINTENANCE_MODE_EXPIRES = "fenmeto.maintenance.expires";

	// Archive Server
	public static final String ARCHIVE_SERVER_ONLINE = "fenmeto.archive.server.online";

	// Services
	public static final String SERVICE_REPORTER_STATUS = "fenmeto.service.reporter.status";
	/**
	 * Each service status key follows fenmeto.service, then the service name, then status.
	 */
	public static final String SERVICE_REINDEXER_STATUS = "fenmeto.service.reindexer.status";
	public static final String SERVICE_USERCREATE_STATUS = "fenmeto.service.usercreate.status";
	public static final String SERVICE_BACKUP_STATUS = "fenmeto.service.backup.status";
	public static final String SERVICE_ASYNCCREATE_STATUS = "fenmeto.service.asynccreate.status";
	/**
	 * Distinct from UNREAD_SYSTEM_MESSAGES, whose value is fenmeto.unread.system.messages.
	 */
	public static final String SERVICE_SYSTEMMESSAGE_STATUS = "fenmeto.service.systemmessage.status";

	// Property Sets
	public static final String PROPERTY_SET = "fenmeto.property.set";

	// Threads
	public static final String THREAD_LIST = "fenmeto.thread.list";
	/**
	 * THREAD and THREAD_DETAIL use the fenmeto.thread prefix of THREAD_LIST without its .list.
	 */
	public static final String THREAD = "fenmeto.thread";
	public static final String THREAD_DETAIL = "fenmeto.thread.detail";

	// Import Source
	public static final String IMPORT_SOURCE = "fenmeto.importsource";
	/**
	 * Import source keys write importsource as one word, unlike the import.location key in
	 * SessionKeys.
	 */
	public static final String IMPORT_SOURCE_COUNTS = "fenmeto.importsource.counts";
	public static final String IMPORT_SOURCE_LIST = "fenmeto.importsource.list";
	public static final String IMPORT_SOURCE_COMPLETE = "fenmeto.importsource.complete";

	// File Folders
	public static final String FILE_FOLDER = "fenmeto.filefolder";
	/**
	 * File folder keys extend FILE_FOLDER's value with parent, list and root, and root.name sits
	 * under root.
	 */
	public static final String FILE_FOLDER_PARENT = "fenmeto.filefolder.parent";
	public static final String FILE_FOLDER_LIST = "fenmeto.filefolder.list";
	public static final String FILE_FOLDER_ROOT = "fenmeto.filefolder.root";
	public static final String FILE_FOLDER_ROOT_NAME = "fenmeto.filefolder.root.name";

	// System Messages
	public static final String UNREAD_SYSTEM_MESSAGES = "fenmeto.unread.system.messages";

	// Diagnostics
	public static final String DIAGNOSTIC_TEST_LIST = "fenmeto.diagnostic.test.list";

	// WebApp Generic Messages
	public static final String SAVED = "fenmeto.saved";
}
