/*
 * Singleton that tracks a maintenance window lasting twenty minutes from activation, with a flag
 * telling whether the system started it; the window ends on expiry or on deactivation.
 */
package com.fenmeto.everymail.journal.web.bean.status;

import java.util.Calendar;
import java.util.Date;

public final class MaintenanceModeStatus {

	private static final MaintenanceModeStatus instance = new MaintenanceModeStatus();

	private Date expiresAt;
	private boolean system;

	private MaintenanceModeStatus() {
		this.system = false;
	}

	public static MaintenanceModeStatus getInstance() {
		return instance;
	}

	public synchronized void activateMaintenanceMode(boolean system) {
		Calendar cal = Calendar.getInstance();
		// Each activation restarts the window, e.g. activating at minute 0 gives an expiry at
		// minute 20, even if an earlier window is still running.
		cal.add(Calendar.MINUTE, 20);
		this.expiresAt = cal.getTime();
		this.system = system;
	}

	public synchronized boolean isMaintenanceModeActive() {
		if (this.expiresAt == null) {
			return false;
		}
		Date now = new Date();
		return this.expiresAt.after(now);
	}

	public synchronized boolean isSystemMaintenanceModeActive() {
		if (isMaintenanceModeActive()) {
			if (this.system) {
				return true;
			}
		}
		return false;
	}

	public boolean isSystem() {
		return this.system;
	}

	public synchronized void deactivateMaintenanceMode() {
		// Clearing the expiry is enough; system keeps its last value but only counts while a
		// window is active.
		this.expiresAt = null;
	}

	/**
	 *
	 * Returns the date when maintenance mode expires or null.
	 *
	 */
	public Date getExpiryDate() {
		return this.expiresAt;
	}
}
