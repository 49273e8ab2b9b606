/*
 * Carries automatic backup settings: an enable flag, an interval in minutes, a retention span in
 * days, and an hour, minute and day choice for the run time. reset clears only the enable flag
 * before Struts fills the form. So an omitted flag reads false, while the numeric fields keep
 * their earlier values if not posted.
 */
package com.fenmeto.everymail.journal.web.form;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class AutoBackupForm extends BaseForm {

	private static final long serialVersionUID = 5709764904244289265L;
	/**
	 * Day choices 0, 1 and 2; setRunAtTodayTomorrow takes any int and does not check it against
	 * these.
	 */
	public static final int YESTERDAY = 0;
	public static final int TODAY = 1;
	public static final int TOMORROW = 2;

	private boolean backupScheduleEnabled;
	/**
	 * Interval, span, hour and minute are stored as posted, with no range check in this class.
	 */
	private int backupIntervalMinutes;
	private int backupLifeSpanDays;
	private int runAtHour;
	private int runAtMinutes;
	private int runAtTodayTomorrow;

	public int getBackupIntervalMinutes() {
		return backupIntervalMinutes;
	}

	public void setBackupIntervalMinutes(int backupIntervalMinutes) {
		this.backupIntervalMinutes = backupIntervalMinutes;
	}

	public int getRunAtHour() {
		return runAtHour;
	}

	public void setRunAtHour(int runAtHour) {
		this.runAtHour = runAtHour;
	}

	public int getRunAtMinutes() {
		return runAtMinutes;
	}

	public void setRunAtMinutes(int runAtMinutes) {
		this.runAtMinutes = runAtMinutes;
	}

	public int getRunAtTodayTomorrow() {
		return runAtTodayTomorrow;
	}

	public void setRunAtTodayTomorrow(int runAtTodayTomorrow) {
		this.runAtTodayTomorrow = runAtTodayTomorrow;
	}

	public int getBackupLifeSpanDays() {
		return backupLifeSpanDays;
	}

	public void setBackupLifeSpanDays(int backupLifeSpanDays) {
		this.backupLifeSpanDays = backupLifeSpanDays;
	}

	public boolean isBackupScheduleEnabled() {
		return backupScheduleEnabled;
	}

	public void setBackupScheduleEnabled(boolean backupScheduleEnabled) {
		this.backupScheduleEnabled = backupScheduleEnabled;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// Struts calls reset before population, so a request lacking this parameter leaves the
		// flag false rather than keeping an earlier true.
		backupScheduleEnabled = false;
	}

}
