/*
 * Runs a scheduled internal database backup and then deletes old backup files, as a
 * ScheduledSynchronizer singleton. init() reads the repeat interval, run-at time, enabled flag and
 * backup life span from settings. process() calls doBackup and then, in a finally, doCull,
 * catching any Throwable from either so one cannot stop the other or escape. doBackup pauses all
 * synchronizers through ServiceService around the backup and resumes them afterwards. doCull
 * removes entries in the backup folder whose modification time is at or before cullAfter.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.model.BackupService;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.ServiceService;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.util.WebUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ScheduledBackupSynchronizer extends ScheduledSynchronizer {

	static Logger logger = Logger.getLogger(ScheduledBackupSynchronizer.class);
	private static final ScheduledBackupSynchronizer instance = new ScheduledBackupSynchronizer();
	/**
	 * Cut-off for doCull. It stays null when no positive life span is set, and it is fixed when
	 * init runs, not recomputed on each run.
	 */
	private Date cullAfter;	
	/**
	 * Starts true, but init overwrites it from settings.
	 */
	private boolean enabled = true;
	private ScheduledBackupSynchronizer() { }
	
	public static final ScheduledBackupSynchronizer getInstance() {
		return instance;
	}
	
	@Override
	public void process() throws Exception {
		if (enabled) {
			try {
				doBackup();
			} catch(Throwable e) {
				logger.error("Error during backup maintenance", e);
			} finally {
				try {
					// In a finally so culling runs even when the backup fails.
					doCull();
				} catch(Throwable e) {
					logger.error("Error during backup maintenance", e);
				}
			}
		} else {
			logger.info("Skipping scheduled backup.  The service is disabled");
		}
	}

	@Override
	public boolean isRunOnStart() {
		return false;
	}

	@Override
	public void destroy() throws Exception {
	}

	@Override
	public void init(Session session) throws Exception {
		ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
		setRunAtInterval(settings.getBackupIntervalMinutes());
		setRunAtTime(settings.getBackupRunAt());
		enabled = settings.isBackupScheduleEnabled();
		
		// A life span of zero or less leaves cullAfter null. Example: 7 days gives a cut-off 7
		// days before init, so a file last modified 8 days before init is deleted.
		if (settings.getBackupLifeSpanDays() > 0) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH, settings.getBackupLifeSpanDays() * -1);
			cullAfter = cal.getTime();			
		}
	}

	private void doBackup() throws Throwable {
		Session session = null;
		ServiceService serviceService = ServiceLocator.locate(ServiceService.class);
		try {
			logger.info(new StringBuilder()
				.append("[")
				.append(this.getClass().getSimpleName())
				.append("] running scheduled internal database backup")
				.toString());
			
			DBService dbservice = ServiceLocator.locate(DBService.class);
			// If opening the session throws, session stays null and pausing never happened, so the
			// finally skips the resume.
			session = dbservice.openSession();
		
			logger.info("Pausing all synchronizers...");
			serviceService.pauseSynchronizers(session, 60000L, true);
			
			BackupService service = ServiceLocator.locate(BackupService.class);
			VersionService versionService = ServiceLocator.locate(VersionService.class);
			// The backup is tagged with the current version, read through the same session.
			service.backup(versionService.getCurrentVersion(session), false, false);
			
			logger.info(new StringBuilder()
				.append("[")
				.append(this.getClass().getSimpleName())
				.append("] Scheduled internal database backup complete")
				.toString());
		} finally {
			// Resume the synchronizers even if the backup failed
			if (session != null) {
				logger.info("Resuming all synchronizers...");
				serviceService.resumeSynchronizers(session);
				DBService.closeSession(session);
			}
		}		
	}
	
	private void doCull() throws Throwable {
		if (cullAfter != null) {
			CullFilter filter = new CullFilter(cullAfter);
			File folder = new File(WebUtils.getBackupPath());
			logger.info(new StringBuilder()
				.append("[")
				.append(this.getClass().getSimpleName())
				.append("] running backup clean operation on folder [")
				.append(folder.getAbsolutePath())
				.append("] with cullAfter date of [")
				.append(cullAfter)
				.append("]")
				.toString());
			
			
			// listFiles returns null when the folder is not a directory or cannot be read, and
			// that case falls into the no-backups warning.
			File[] files = folder.listFiles(filter);
			
			if (files != null && files.length > 0) {
				for(int i=0;i < files.length; i++) {
					logger.info(new StringBuilder()
						.append("Deleting backup file [")
						.append(files[i].getAbsolutePath())
						.append("]")
						.toString());
					
					// A failed delete is only logged; the file stays and matches again on the next
					// run.
					if (files[i].delete() == false) {
						logger.warn(new StringBuilder()
							.append("Failed to delete backup file [")
							.append(files[i].getAbsolutePath())
							.append("] during scheduled backup purge")
							.toString());
					}
				}
			} else {
				logger.warn(new StringBuilder()
					.append("No backups found in [")
					.append(folder.getAbsolutePath())
					.append("] that are older then [")
					.append(cullAfter)
					.append("] which require deletion?")
					.toString());
			}
						
			logger.info(new StringBuilder()
				.append("[")
				.append(this.getClass().getSimpleName())
				.append("] Backup clean operation complete")
				.toString());
		} else {
			logger.info(new StringBuilder()
				.append("[")
				.append(this.getClass().getSimpleName())
				.append("] skipping backup clean operation.  No purge after date set.")
				.toString());			
		}
	}
	
	/**
	 * Accepts any entry, directories included, whose last-modified time is at or before the
	 * cut-off; the comparison is inclusive.
	 */
	class CullFilter implements FileFilter {

		Date cullAfter;
		public CullFilter(Date cullAfter) {
			this.cullAfter = cullAfter;
		}
		
		@Override
		public boolean accept(File pathname) {
			if (pathname.lastModified() <= cullAfter.getTime()) {
				return true;
			}
			
			return false;
		}
		
	}
}
