/*
 * Holds the journal service's configuration as a serializable bean: admin credentials, ports,
 * retry schedules and batch sizes for reindexing and pending user creation, switches and waits for
 * the background jobs, backup timing, and import and index limits. The no-argument constructor
 * applies only the field initializers, so ports, waits, batches, schedules, name, mode and log
 * level stay zero or null until set. createDefault fills every property through the setters. The
 * default backup start time is computed once when the class loads, and every instance that keeps
 * it shares that one value.
 */
package com.fenmeto.everymail.journal.config;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;

public class ServiceSettings implements Serializable {

	private static final long serialVersionUID = 4890146197424002798L;
	
	
	/**
	 * Verbosity held in logLevel. It is independent of the debugMode flag: ErrorHandler reads
	 * debugMode, not this level, to decide whether stack traces are logged.
	 */
	public static enum LogLevel { MINIMUM, NORMAL, DEBUG, OFF };
	

	//reindex retry schedule in minutes
	public static final String[] DEFAULT_REINDEX_SCHEDULE = {"1", "5", "15", "30", "60", "180", "480", "1440", "7200"};
	
	//pending user create retry schedule in minutes
	public static final String[] DEFAULT_USER_CREATE_SCHEDULE = {"1", "5", "15", "30", "60", "180", "480", "1440", "7200"};

	/**
	 * Public and non-final, and filled by the static block below. The backupRunAt initializer and
	 * createDefault both hand out this same Date object, so mutating it through getBackupRunAt
	 * changes it for every holder.
	 */
	public static Date DEFAULT_BACKUP_RUN_AT = null;
	
	//defaults to tomorrow at 2AM, computed when the class is loaded
	static {
		// Starts from the load time in the default time zone. Minute, second and millisecond are
		// cleared so the result lands exactly on 02:00:00.000.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, 2);		
		// Calendar is lenient by default, so adding one to the day rolls over. If the class is
		// loaded at 01:00 on the last day of a month, the result is 02:00 on the first of the next
		// month, a day later, not the 02:00 an hour away.
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+1);
		DEFAULT_BACKUP_RUN_AT = cal.getTime();
	}

	private String adminUser;
	/**
	 * createDefault stores a 32-character lowercase MD5 hex digest here, not the plain text.
	 */
	private String adminPass;
	private String applicationName;
	private int servicePort;
	private int remotePort;
	private int repeatErrorMinInterval = 300;
	
	private long reindexWait;		
	private int reindexBatch;
	private int reindexMaxAttempts = 10;
	private boolean reindexEnabled = true;
	/**
	 * Null after the bare constructor. createDefault points it at DEFAULT_REINDEX_SCHEDULE itself,
	 * not a copy, so writing an element through the getter also alters the shared default.
	 */
	private String[] reindexSchedule;
	
	private long userCreateWait;		
	private int userCreateBatch;
	private int userCreateMaxAttempts = 10;
	private boolean userCreateEnabled = true;
	/**
	 * Shares the DEFAULT_USER_CREATE_SCHEDULE array in the same way when set by createDefault.
	 */
	private String[] userCreateSchedule;

	private long systemMessageWait;
	private boolean systemMessageEnabled = true;

	private boolean mailboxDeleteEnabled = true;
	private long mailboxDeleteWait;
	
	private boolean debugMode = false;
	private boolean systemTables = false;
	
	private boolean backupScheduleEnabled = true;
	private int backupIntervalMinutes = 1440; //1 day
	private int backupLifeSpanDays = 14;//2 weeks
	/**
	 * Takes the shared DEFAULT_BACKUP_RUN_AT reference at construction, so instances that are
	 * never given their own date all point at one Date.
	 */
	private Date backupRunAt = DEFAULT_BACKUP_RUN_AT; //tomorrow 2AM

	
	/**
	 * Field default is 100, but createDefault lowers it to 10, so the two ways of building
	 * settings differ here.
	 */
	private int importBatchSize = 100;
	/**
	 * 20*1024*1024 = 20,971,520. The product is computed in int and fits before widening to long.
	 */
	private long importMaxBytes = 20*1024*1024;//20MB
	
	/**
	 * Field default is 100, while createDefault sets 1000.
	 */
	private int indexMaxMessages = 100;
	
	/**
	 * Null after the bare constructor. createDefault sets MODE.NORMAL.
	 */
	private ApplicationMode.MODE applicationMode;

	/**
	 * Null after the bare constructor. createDefault sets LogLevel.NORMAL.
	 */
	private LogLevel logLevel;
	
	/**
	 * Applies only the field initializers. Use createDefault when every property needs a value.
	 */
	public ServiceSettings() {}
	
	public String getAdminPass() {
		return adminPass;
	}

	public void setAdminPass(String adminPass) {
		this.adminPass = adminPass;
	}

	public String getAdminUser() {
		return adminUser;
	}

	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(int remotePort) {
		this.remotePort = remotePort;
	}

	public int getServicePort() {
		return servicePort;
	}

	public void setServicePort(int servicePort) {
		this.servicePort = servicePort;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public ApplicationMode.MODE getApplicationMode() {
		return applicationMode;
	}

	public void setApplicationMode(ApplicationMode.MODE applicationMode) {
		this.applicationMode = applicationMode;
	}

	public String[] getReindexSchedule() {
		return reindexSchedule;
	}

	public void setReindexSchedule(String[] reindexSchedule) {
		this.reindexSchedule = reindexSchedule;
	}

	public int getRepeatErrorMinInterval() {
		return repeatErrorMinInterval;
	}

	public void setRepeatErrorMinInterval(int repeatErrorMinInterval) {
		this.repeatErrorMinInterval = repeatErrorMinInterval;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public int getReindexBatch() {
		return reindexBatch;
	}

	public void setReindexBatch(int reindexBatch) {
		this.reindexBatch = reindexBatch;
	}

	public boolean isReindexEnabled() {
		return reindexEnabled;
	}

	public void setReindexEnabled(boolean reindexEnabled) {
		this.reindexEnabled = reindexEnabled;
	}

	public long getReindexWait() {
		return reindexWait;
	}

	public void setReindexWait(long reindexWait) {
		this.reindexWait = reindexWait;
	}

	public int getReindexMaxAttempts() {
		return reindexMaxAttempts;
	}

	public void setReindexMaxAttempts(int reindexMaxAttempts) {
		this.reindexMaxAttempts = reindexMaxAttempts;
	}

	public boolean isSystemTables() {
		return systemTables;
	}

	public void setSystemTables(boolean systemTables) {
		this.systemTables = systemTables;
	}

	public int getUserCreateBatch() {
		return userCreateBatch;
	}

	public void setUserCreateBatch(int userCreateBatch) {
		this.userCreateBatch = userCreateBatch;
	}

	public boolean isUserCreateEnabled() {
		return userCreateEnabled;
	}

	public void setUserCreateEnabled(boolean userCreateEnabled) {
		this.userCreateEnabled = userCreateEnabled;
	}

	public int getUserCreateMaxAttempts() {
		return userCreateMaxAttempts;
	}

	public void setUserCreateMaxAttempts(int userCreateMaxAttempts) {
		this.userCreateMaxAttempts = userCreateMaxAttempts;
	}

	public String[] getUserCreateSchedule() {
		return userCreateSchedule;
	}

	public void setUserCreateSchedule(String[] userCreateSchedule) {
		this.userCreateSchedule = userCreateSchedule;
	}

	public long getUserCreateWait() {
		return userCreateWait;
	}

	public void setUserCreateWait(long userCreateWait) {
		this.userCreateWait = userCreateWait;
	}

	public long getMailboxDeleteWait() {
		return mailboxDeleteWait;
	}

	public void setMailboxDeleteWait(long mailboxDeleteWait) {
		this.mailboxDeleteWait = mailboxDeleteWait;
	}

	public boolean isMailboxDeleteEnabled() {
		return mailboxDeleteEnabled;
	}

	public void setMailboxDeleteEnabled(boolean mailboxDeleteEnabled) {
		this.mailboxDeleteEnabled = mailboxDeleteEnabled;
	}

	public int getBackupIntervalMinutes() {
		return backupIntervalMinutes;
	}

	public void setBackupIntervalMinutes(int backupInterval) {
		this.backupIntervalMinutes = backupInterval;
	}


	public Date getBackupRunAt() {
		return backupRunAt;
	}

	public void setBackupRunAt(Date backupRunAt) {
		this.backupRunAt = backupRunAt;
	}

	public boolean isBackupScheduleEnabled() {
		return backupScheduleEnabled;
	}

	public void setBackupScheduleEnabled(boolean backupScheduleEnabled) {
		this.backupScheduleEnabled = backupScheduleEnabled;
	}

	public int getBackupLifeSpanDays() {
		return backupLifeSpanDays;
	}

	public void setBackupLifeSpanDays(int backupLifeSpanDays) {
		this.backupLifeSpanDays = backupLifeSpanDays;
	}

	public int getImportBatchSize() {
		return importBatchSize;
	}

	public void setImportBatchSize(int importBatchSize) {
		this.importBatchSize = importBatchSize;
	}

	public long getImportMaxBytes() {
		return importMaxBytes;
	}

	public void setImportMaxBytes(long importMaxBytes) {
		this.importMaxBytes = importMaxBytes;
	}

	public long getSystemMessageWait() {
		return systemMessageWait;
	}

	public void setSystemMessageWait(long systemMessageWait) {
		this.systemMessageWait = systemMessageWait;
	}

	public boolean isSystemMessageEnabled() {
		return systemMessageEnabled;
	}

	public void setSystemMessageEnabled(boolean systemMessageEnabled) {
		this.systemMessageEnabled = systemMessageEnabled;
	}

	public LogLevel getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	public int getIndexMaxMessages() {
		return indexMaxMessages;
	}

	public void setIndexMaxMessages(int indexMaxMessages) {
		this.indexMaxMessages = indexMaxMessages;
	}
	
	/**
	 * Sets every property through its setter. Several calls repeat what the field initializers
	 * already hold, while importBatchSize and indexMaxMessages are overridden.
	 */
	public static ServiceSettings createDefault() {
		ServiceSettings settings = new ServiceSettings();
		
		settings.setAdminUser("admin");
		settings.setAdminPass(DigestUtils.md5Hex("admin"));
		settings.setRemotePort(50010);
		settings.setServicePort(50177);
		settings.setRepeatErrorMinInterval(300);	
		settings.setApplicationName("ExchangeSync");	
		settings.setApplicationMode(ApplicationMode.MODE.NORMAL);
		settings.setReindexSchedule(DEFAULT_REINDEX_SCHEDULE);
		settings.setReindexBatch(50);
		settings.setReindexEnabled(true);
		// The field has no initializer, so without this call a bare constructor leaves the wait at
		// 0. The same holds for the other waits and the batch sizes set here.
		settings.setReindexWait(120000);		
		settings.setReindexMaxAttempts(10);
		settings.setUserCreateSchedule(DEFAULT_USER_CREATE_SCHEDULE);
		settings.setUserCreateBatch(200);
		settings.setUserCreateEnabled(true);
		settings.setUserCreateWait(30000);		
		settings.setUserCreateMaxAttempts(10);	
		settings.setSystemMessageEnabled(true);
		settings.setSystemMessageWait(600000);
		settings.setMailboxDeleteWait(120000);
		settings.setMailboxDeleteEnabled(true);
		settings.setDebugMode(false);
		settings.setLogLevel(LogLevel.NORMAL);
		settings.setSystemTables(false);
		settings.setBackupScheduleEnabled(true);
		settings.setBackupIntervalMinutes(1440);
		settings.setBackupRunAt(DEFAULT_BACKUP_RUN_AT);
		settings.setBackupLifeSpanDays(14);
		settings.setImportBatchSize(10);
		settings.setImportMaxBytes(20*1024*1024);//20MB
		settings.setIndexMaxMessages(1000);
		return settings;
	}	
}
