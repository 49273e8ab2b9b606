/*
 * Key names used in the application properties file, visible within the package so
 * ApplicationProperties can read and write them.
 */
package com.fenmeto.everymail.journal.config;

public class Keys {

	/**
	 * merge writes these two values into the file exactly as given.
	 */
	protected static final String ADMIN_USER_KEY = "admin.user";
	protected static final String ADMIN_PASS_KEY = "admin.pass";
	protected static final String SERVICE_PORT_KEY = "service.port";
	protected static final String REMOTE_PORT_KEY = "remote.port";
	protected static final String DEBUG_MODE = "debug.mode";
	protected static final String APPLICATION_MODE = "app.mode";
	protected static final String APPLICATION_NAME = "app.name";
	protected static final String SYS_TABLES = "system.tables";
	protected static final String REPEAT_ERROR_MIN_INTERVAL = "repeat.error.min.interval";
	
	/**
	 * Read with these types: wait as a long in milliseconds, batch and max attempts as ints, and
	 * schedule as a comma-separated list.
	 */
	protected static final String REINDEX_ACTIVE = "reindex.active";
	protected static final String REINDEX_WAIT = "reindex.wait";
	protected static final String REINDEX_BATCH = "reindex.batch";
	protected static final String REINDEX_SCHEDULE = "reindex.schedule";
	protected static final String REINDEX_MAX_ATTEMPTS = "reindex.max.attempts";

	/**
	 * Read with the same types as the reindex keys.
	 */
	protected static final String USER_CREATE_ACTIVE = "user.create.active";
	protected static final String USER_CREATE_WAIT = "user.create.wait";
	protected static final String USER_CREATE_BATCH = "user.create.batch";
	protected static final String USER_CREATE_SCHEDULE = "user.create.schedule";
	protected static final String USER_CREATE_MAX_ATTEMPTS = "user.create.max.attempts";

	protected static final String MAILBOX_DELETE_WAIT = "mailbox.delete.wait";
	protected static final String MAILBOX_DELETE_ENABLED = "mailbox.delete.enabled";
	
	protected static final String BACKUP_SCHEDULE_ENABLED = "backup.schedule.enabled";
	protected static final String BACKUP_SCHEDULE_INTERVAL = "backup.schedule.interval";
	/**
	 * Stored in the yyyy-MM-dd HH-mm-ss pattern that ApplicationProperties uses for both writing
	 * and reading.
	 */
	protected static final String BACKUP_SCHEDULE_RUN_AT = "backup.schedule.runat";
	protected static final String BACKUP_LIFE_SPAN = "backup.life.span";
	
	protected static final String IMPORT_BATCH_SIZE = "import.batch.size";
	protected static final String IMPORT_MAX_BYTES = "import.max.bytes";
	/**
	 * Holds a ServiceSettings.LogLevel constant name. NORMAL is used when the key is missing or
	 * invalid.
	 */
	protected static final String LOG_LEVEL = "log.level";
	protected static final String INDEX_MAX_MESSAGES = "index.max.messages";
	
	/**
	 * The wait is a long in milliseconds; extract defaults it to 600000.
	 */
	protected static final String SYSTEM_MESSAGE_WAIT = "system.message.wait";
	protected static final String SYSTEM_MESSAGE_ENABLED = "system.message.enabled";
	
}
