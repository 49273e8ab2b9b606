/*
 * Maps a properties file under the application root to a ServiceSettings object and back, through
 * one lazily loaded shared instance. getInstance loads the file on first use, and writes a default
 * file first if none exists. extract turns each key into a typed value, and falls back to a
 * built-in default with a warning when the key is empty or cannot be parsed. getSettings caches
 * that result. save(ServiceSettings) merges the fields into the shared Properties, writes the
 * whole set to disk and clears the cache, so the next getSettings call extracts again.
 */
package com.fenmeto.everymail.journal.config;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.util.Utils;
import com.fenmeto.util.EmptyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ApplicationProperties {
	
	/**
	 * Relative path, resolved against the application root by Utils.getPathFromRoot in both load
	 * and save, so both read and write the same file.
	 */
	public static final String FILE_PATH = "conf/.properties";
	private static Logger logger = Logger.getLogger(ApplicationProperties.class);
	/**
	 * Built eagerly but left empty; the file is read only when getInstance first finds loaded
	 * false.
	 */
	private static final ApplicationProperties instance = new ApplicationProperties();
	
	private Properties properties;
	/**
	 * Set only after the file has been read, so a failed read leaves it false and the next
	 * getInstance call tries again.
	 */
	private boolean loaded = false;
	/**
	 * Cleared by reset and by every save, so callers of getSettings see a fresh extraction after a
	 * write.
	 */
	private ServiceSettings settingsCache;
	
	private static final String COMMENTS = "ExchangeSync Application Properties - MODIFY WITH CAUTION!";
	/**
	 * The same pattern is used to format the backup run-at time in merge and to parse it in
	 * parseDateProperty, so the value round-trips.
	 */
	private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
	
	private ApplicationProperties() {
	}
	
	/**
	 * Synchronized on the class. A load failure is passed to ErrorHandler and the instance is
	 * still returned, possibly with empty or partly filled properties.
	 */
	public static final synchronized ApplicationProperties getInstance() {
		if(!ApplicationProperties.instance.loaded) {
			try {
				ApplicationProperties.instance.load();
			}
			catch(ExchangeSyncException e) {
				ErrorHandler.handleError(e, "Failed to load application properties");
			}
		}
		return ApplicationProperties.instance;
	}
	
	/**
	 * Checks loaded again because load is also reachable while another caller waits on
	 * getInstance; each real load starts from a new Properties object.
	 */
	private synchronized void load() throws ExchangeSyncException {
		if(!this.loaded) {
			this.properties = new Properties();
			
			File props = new File(Utils.getPathFromRoot(ApplicationProperties.FILE_PATH));
			if(!props.exists()) {
				logger.warn("Application properties file not found at [" + props.getAbsolutePath() + "].  Creating default...");
				// Writing the defaults merges them into the new Properties and creates the file,
				// so the read below finds a file.
				this.createDefault();
			}
			
			InputStream in = null;
			try {
				in = new FileInputStream(props);
				this.properties.load(in);
				// Reached only when the read succeeded; any exception above skips it and leaves
				// the instance unloaded.
				this.loaded = true;
			}
			catch(Exception e) {
				ErrorHandler.handleError(e, "Failed to load application properties");
			}
			finally {
				if(in != null) {
					try {
						in.close();
					}
					catch(IOException e) {
						ErrorHandler.handleError(e, "Failed to close application properties file during load");
					}
				}
			}
		}
	}
	
	/**
	 * Returns one shared ServiceSettings object, so every caller sees the same object until reset
	 * or save clears the cache.
	 */
	public synchronized ServiceSettings getSettings() {
		if(this.settingsCache == null) {
			this.settingsCache = this.extract();
		}
		return this.settingsCache;
	}
	
	public synchronized void reset() {
		this.settingsCache = null;
	}
	
	/**
	 * Writes every scalar field under its key and replaces any older value. Properties rejects
	 * null values, so string fields such as the admin user and password must be non-null here.
	 */
	private synchronized void merge(ServiceSettings settings) {
		if(this.properties == null) this.properties = new Properties();
		
		this.properties.setProperty(Keys.ADMIN_USER_KEY, settings.getAdminUser());
		this.properties.setProperty(Keys.ADMIN_PASS_KEY, settings.getAdminPass());
		this.properties.setProperty(Keys.SERVICE_PORT_KEY, String.valueOf(settings.getServicePort()));
		this.properties.setProperty(Keys.REMOTE_PORT_KEY, String.valueOf(settings.getRemotePort()));
		this.properties.setProperty(Keys.APPLICATION_MODE, settings.getApplicationMode().name());
		this.properties.setProperty(Keys.APPLICATION_NAME, settings.getApplicationName());
		this.properties.setProperty(Keys.REPEAT_ERROR_MIN_INTERVAL, String.valueOf(settings.getRepeatErrorMinInterval()));
		this.properties.setProperty(Keys.DEBUG_MODE, String.valueOf(settings.isDebugMode()));
		this.properties.setProperty(Keys.SYS_TABLES, String.valueOf(settings.isSystemTables()));
		this.properties.setProperty(Keys.REINDEX_ACTIVE, String.valueOf(settings.isReindexEnabled()));
		this.properties.setProperty(Keys.REINDEX_BATCH, String.valueOf(settings.getReindexBatch()));
		this.properties.setProperty(Keys.REINDEX_WAIT, String.valueOf(settings.getReindexWait()));
		this.properties.setProperty(Keys.REINDEX_MAX_ATTEMPTS, String.valueOf(settings.getReindexMaxAttempts()));
		this.properties.setProperty(Keys.MAILBOX_DELETE_WAIT, String.valueOf(settings.getMailboxDeleteWait()));
		this.properties.setProperty(Keys.MAILBOX_DELETE_ENABLED, String.valueOf(settings.isMailboxDeleteEnabled()));
		this.properties.setProperty(Keys.USER_CREATE_ACTIVE, String.valueOf(settings.isUserCreateEnabled()));
		this.properties.setProperty(Keys.USER_CREATE_BATCH, String.valueOf(settings.getUserCreateBatch()));
		this.properties.setProperty(Keys.USER_CREATE_WAIT, String.valueOf(settings.getUserCreateWait()));
		this.properties.setProperty(Keys.USER_CREATE_MAX_ATTEMPTS, String.valueOf(settings.getUserCreateMaxAttempts()));
		this.properties.setProperty(Keys.BACKUP_SCHEDULE_ENABLED, String.valueOf(settings.isBackupScheduleEnabled()));
		this.properties.setProperty(Keys.BACKUP_SCHEDULE_INTERVAL, String.valueOf(settings.getBackupIntervalMinutes()));
		this.properties.setProperty(Keys.BACKUP_LIFE_SPAN, String.valueOf(settings.getBackupLifeSpanDays()));
		this.properties.setProperty(Keys.BACKUP_SCHEDULE_RUN_AT, ApplicationProperties.DATE_FORMATTER.format(settings.getBackupRunAt()));
		this.properties.setProperty(Keys.SYSTEM_MESSAGE_WAIT, String.valueOf(settings.getSystemMessageWait()));
		this.properties.setProperty(Keys.SYSTEM_MESSAGE_ENABLED, String.valueOf(settings.isSystemMessageEnabled()));
		this.properties.setProperty(Keys.IMPORT_BATCH_SIZE, String.valueOf(settings.getImportBatchSize()));
		this.properties.setProperty(Keys.IMPORT_MAX_BYTES, String.valueOf(settings.getImportMaxBytes()));
		this.properties.setProperty(Keys.INDEX_MAX_MESSAGES, String.valueOf(settings.getIndexMaxMessages()));
		
		// Stores NORMAL when no level is set, so the log level key is always present after a
		// merge.
		if(settings.getLogLevel() != null) {
			this.properties.setProperty(Keys.LOG_LEVEL, settings.getLogLevel().name());
		}
		else {
			this.properties.setProperty(Keys.LOG_LEVEL, ServiceSettings.LogLevel.NORMAL.name());
		}
		
		// Joins the array with bare commas, so {"a","b"} is stored as "a,b"; extract splits on
		// commas with optional spaces. A null array leaves any existing key untouched.
		String[] schedule = settings.getReindexSchedule();
		if(schedule != null) {
			StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < schedule.length; i++) {
				if(i > 0) buffer.append(",");
				buffer.append(schedule[i]);
			}
			this.properties.setProperty(Keys.REINDEX_SCHEDULE, buffer.toString());
		}
		
		schedule = settings.getUserCreateSchedule();
		if(schedule != null) {
			StringBuffer buffer = new StringBuffer();
			for(int i = 0; i < schedule.length; i++) {
				if(i > 0) buffer.append(",");
				buffer.append(schedule[i]);
			}
			this.properties.setProperty(Keys.USER_CREATE_SCHEDULE, buffer.toString());
		}
	}
	
	/**
	 * Reads the Properties filled by load, so it needs a completed load. It builds a new
	 * ServiceSettings on every call, unlike getSettings, which caches the result.
	 */
	public synchronized ServiceSettings extract() {
		ServiceSettings settings = new ServiceSettings();
		
		settings.setAdminUser(this.properties.getProperty(Keys.ADMIN_USER_KEY));
		settings.setAdminPass(this.properties.getProperty(Keys.ADMIN_PASS_KEY));
		settings.setServicePort(this.parseIntProperty(Keys.SERVICE_PORT_KEY, 50177));
		settings.setRemotePort(this.parseIntProperty(Keys.REMOTE_PORT_KEY, 50010));
		settings.setApplicationMode(this.parseEnumProperty(Keys.APPLICATION_MODE, ApplicationMode.MODE.class, ApplicationMode.MODE.NORMAL));
		settings.setApplicationName(this.parseStringProperty(Keys.APPLICATION_NAME, "ExchangeSync"));
		// The regex tolerates spaces around commas: "a , b" splits into ["a","b"].
		settings.setReindexSchedule(this.parseStringArrayProperty(Keys.REINDEX_SCHEDULE, "\\s*,\\s*", ServiceSettings.DEFAULT_REINDEX_SCHEDULE));
		settings.setReindexEnabled(this.parseBooleanProperty(Keys.REINDEX_ACTIVE, true));
		settings.setReindexBatch(this.parseIntProperty(Keys.REINDEX_BATCH, 50));
		settings.setReindexWait(this.parseLongProperty(Keys.REINDEX_WAIT, 120000L));
		settings.setReindexMaxAttempts(this.parseIntProperty(Keys.REINDEX_MAX_ATTEMPTS, 10));
		settings.setUserCreateSchedule(this.parseStringArrayProperty(Keys.USER_CREATE_SCHEDULE, "\\s*,\\s*", ServiceSettings.DEFAULT_USER_CREATE_SCHEDULE));
		settings.setUserCreateEnabled(this.parseBooleanProperty(Keys.USER_CREATE_ACTIVE, true));
		settings.setUserCreateBatch(this.parseIntProperty(Keys.USER_CREATE_BATCH, 200));
		settings.setUserCreateWait(this.parseLongProperty(Keys.USER_CREATE_WAIT, 30000L));
		settings.setUserCreateMaxAttempts(this.parseIntProperty(Keys.USER_CREATE_MAX_ATTEMPTS, 10));
		// The default here is whatever the new ServiceSettings object already holds, so its
		// initial field values decide the fallback. The same holds for the debug, system-table and
		// mailbox-delete flags.
		settings.setRepeatErrorMinInterval(this.parseIntProperty(Keys.REPEAT_ERROR_MIN_INTERVAL, settings.getRepeatErrorMinInterval()));
		settings.setDebugMode(this.parseBooleanProperty(Keys.DEBUG_MODE, settings.isDebugMode()));
		settings.setSystemTables(this.parseBooleanProperty(Keys.SYS_TABLES, settings.isSystemTables()));
		settings.setMailboxDeleteWait(this.parseLongProperty(Keys.MAILBOX_DELETE_WAIT, 120000L));
		settings.setMailboxDeleteEnabled(this.parseBooleanProperty(Keys.MAILBOX_DELETE_ENABLED, settings.isMailboxDeleteEnabled()));
		settings.setBackupScheduleEnabled(this.parseBooleanProperty(Keys.BACKUP_SCHEDULE_ENABLED, true));
		settings.setBackupIntervalMinutes(this.parseIntProperty(Keys.BACKUP_SCHEDULE_INTERVAL, 1440));
		settings.setBackupLifeSpanDays(this.parseIntProperty(Keys.BACKUP_LIFE_SPAN, 7));
		settings.setBackupRunAt(this.parseDateProperty(Keys.BACKUP_SCHEDULE_RUN_AT, ServiceSettings.DEFAULT_BACKUP_RUN_AT));
		settings.setImportBatchSize(this.parseIntProperty(Keys.IMPORT_BATCH_SIZE, 10));
		// 20971520 is 20 × 1024 × 1024.
		settings.setImportMaxBytes(this.parseLongProperty(Keys.IMPORT_MAX_BYTES, 20971520L));
		settings.setSystemMessageWait(this.parseLongProperty(Keys.SYSTEM_MESSAGE_WAIT, 600000L));
		settings.setSystemMessageEnabled(this.parseBooleanProperty(Keys.SYSTEM_MESSAGE_ENABLED, true));
		settings.setLogLevel(this.parseEnumProperty(Keys.LOG_LEVEL, ServiceSettings.LogLevel.class, ServiceSettings.LogLevel.NORMAL));
		settings.setIndexMaxMessages(this.parseIntProperty(Keys.INDEX_MAX_MESSAGES, 200));
		
		return settings;
	}
	
	private void createDefault() throws ExchangeSyncException {
		this.save(ServiceSettings.createDefault());
	}
	
	/**
	 * Overwrites each key that merge writes. Keys outside that set stay in memory and are written
	 * back to the file unchanged.
	 */
	public void resetDefaults() throws ExchangeSyncException {
		this.createDefault();
	}
	
	/**
	 * Merging before writing means the file holds the given settings plus any other keys already
	 * in memory.
	 */
	public synchronized void save(ServiceSettings settings) throws ExchangeSyncException {
		this.merge(settings);
		this.save();
	}
	
	/**
	 * Writes the current in-memory Properties as they are. Any failure, including directory or
	 * file creation, is rethrown wrapped in ExchangeSyncException.
	 */
	public synchronized void save() throws ExchangeSyncException {
		OutputStream out = null;
		try {
			File props = new File(Utils.getPathFromRoot(ApplicationProperties.FILE_PATH));
			
			if(!props.exists()) {
				// Creates missing parent directories first, because FileOutputStream cannot create
				// them.
				props.getParentFile().mkdirs();
				props.createNewFile();
			}
			
			out = new FileOutputStream(props);
			this.properties.store(out, ApplicationProperties.COMMENTS);
			out.flush();
		}
		catch(Exception e) {
			throw new ExchangeSyncException(e);
		}
		finally {
			if(out != null) {
				try {
					out.close();
				}
				catch(IOException e) {
					ErrorHandler.handleError(e, "Failed to close application properties file during save");
				}
			}
			
			// Runs in finally, so even a failed write forces the next getSettings call to extract
			// again.
			this.settingsCache = null;
		}
	}
	
	/* -------------------------------------------------------------------------------------- 
	 * Property Accessors
	 * -------------------------------------------------------------------------------------- */
	
	public String getProperty(String key) {
		return this.properties.getProperty(key);
	}
	
	/**
	 * A missing key gives 0. Non-numeric text throws NumberFormatException to the caller, unlike
	 * the private parsers, which fall back to a default.
	 */
	public int getIntProperty(String key) {
		String prop = this.properties.getProperty(key);
		return prop == null ? 0 : Integer.parseInt(prop);
	}
	
	public boolean getBooleanProperty(String key) {
		// A missing key gives false. Any text other than "true", in any letter case, also gives
		// false.
		String prop = this.properties.getProperty(key);
		return prop == null ? false : Boolean.parseBoolean(prop);
	}
	
	/**
	 * Changes memory only. Nothing reaches disk until save, and the cached settings keep their old
	 * values until reset or save.
	 */
	public void setProperty(String key, String value) {
		this.properties.setProperty(key, value);
	}
	
	public Properties getProperties() {
		// Returns the live Properties object itself, so changes made through it affect later
		// extract and save calls.
		return this.properties;
	}
	
	
	/* -------------------------------------------------------------------------------------- 
	 * Private
	 * -------------------------------------------------------------------------------------- */
	
	private int parseIntProperty(String key, int defaultValue) {
		// Missing or empty text gives the default with a logged warning. Unparsable text such as
		// "abc" also gives the default, reported through ErrorHandler.handleWarning.
		String val = this.properties.getProperty(key);
		try {
			if(EmptyUtil.isEmpty(val)) {
				logger.warn(this.getPropertyWarning(key, val, defaultValue));
				return defaultValue;
			}
			
			return Integer.parseInt(val);
		}
		catch(Exception e) {
			ErrorHandler.handleWarning(e, this.getPropertyWarning(key, val, defaultValue));
			return defaultValue;
		}
	}
	
	private long parseLongProperty(String key, long defaultValue) {
		String val = this.properties.getProperty(key);
		try {
			if(EmptyUtil.isEmpty(val)) {
				logger.warn(this.getPropertyWarning(key, val, defaultValue));
				return defaultValue;
			}
			
			// Same fallback rules as parseIntProperty, but parses a long for the millisecond and
			// byte values.
			return Long.parseLong(val);
		}
		catch(Exception e) {
			ErrorHandler.handleWarning(e, this.getPropertyWarning(key, val, defaultValue));
			return defaultValue;
		}
	}
	
	private boolean parseBooleanProperty(String key, boolean defaultValue) {
		String val = this.properties.getProperty(key);
		try {
			if(EmptyUtil.isEmpty(val)) {
				logger.warn(this.getPropertyWarning(key, val, defaultValue));
				return defaultValue;
			}
			
			// Boolean.parseBoolean never throws, so text such as "yes" quietly becomes false
			// instead of falling back to the default.
			return Boolean.parseBoolean(val);
		}
		catch(Exception e) {
			ErrorHandler.handleWarning(e, this.getPropertyWarning(key, val, defaultValue));
			return defaultValue;
		}
	}
	
	private <E extends Enum<E>> E parseEnumProperty(String key, Class<E> className, E defaultValue) {
		String val = this.properties.getProperty(key);
		try {
			if(EmptyUtil.isEmpty(val)) {
				logger.warn(this.getPropertyWarning(key, val, defaultValue));
				return defaultValue;
			}
			
			// Enum.valueOf needs the exact constant name, so "normal" fails and the default is
			// returned.
			return Enum.valueOf(className, val);
		}
		catch(Exception e) {
			ErrorHandler.handleWarning(e, this.getPropertyWarning(key, val, defaultValue));
			return defaultValue;
		}
	}
	
	private Date parseDateProperty(String key, Date defaultValue) {
		String val = this.properties.getProperty(key);
		try {
			if(EmptyUtil.isEmpty(val)) {
				logger.warn(this.getPropertyWarning(key, val, defaultValue));
				return defaultValue;
			}
			
			// Text that does not match the pattern throws, and the catch below returns the
			// default.
			return ApplicationProperties.DATE_FORMATTER.parse(val);
		}
		catch(Exception e) {
			ErrorHandler.handleWarning(e, this.getPropertyWarning(key, val, defaultValue));
			return defaultValue;
		}
	}
	
	private String parseStringProperty(String key, String defaultValue) {
		String val = this.properties.getProperty(key);
		
		// The text is returned untrimmed; only missing or empty text falls back to the default.
		if(EmptyUtil.isEmpty(val)) {
			logger.warn(this.getPropertyWarning(key, val, defaultValue));
			return defaultValue;
		}
		
		return val;
	}
	
	private String[] parseStringArrayProperty(String key, String delimiter, String[] defaultValue) {
		String val = this.properties.getProperty(key);
		
		if(EmptyUtil.isEmpty(val)) {
			logger.warn(this.getPropertyWarning(key, val, defaultValue));
			return defaultValue;
		}
		
		// Has no catch, unlike the numeric parsers. A missing or empty value returns the default
		// array itself.
		return val.split(delimiter);
	}
	
	/**
	 * The same message is used for missing and for unparsable values. A missing value prints as
	 * "null".
	 */
	private String getPropertyWarning(String key, String val, Object defaultValue) {
		StringBuilder warning = new StringBuilder("Error parsing property [");
		warning.append(key);
		warning.append("] for value [");
		warning.append(val);
		warning.append("] returning default value [");
		warning.append(defaultValue);
		warning.append("]");
		return warning.toString();
	}
	
	
}
