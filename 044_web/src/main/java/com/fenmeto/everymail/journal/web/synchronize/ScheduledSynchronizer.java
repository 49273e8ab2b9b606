/*
 * Derives a SimpleSynchronizer's wait from a start time and a repeat interval in minutes instead
 * of a fixed value. getWaitTime returns the milliseconds until calculateNextRunTime, and
 * setWaitTime is rejected, so subclasses set runAtTime and runAtInterval instead.
 */
package com.fenmeto.everymail.journal.web.synchronize;

import java.util.Calendar;
import java.util.Date;

public abstract class ScheduledSynchronizer extends SimpleSynchronizer {

	private Date runAtTime;
	private int runAtInterval;

	public ScheduledSynchronizer() { }
	
	public ScheduledSynchronizer(Date runAtTime, int runAtInterval) {
		this.runAtTime = runAtTime;
		this.runAtInterval = runAtInterval;
	}
	
	@Override
	public long getWaitTime() {
		return calculateWaitTime();
	}

	@Override
	public void setWaitTime(long waitTime) {
		// Always throws because the wait is derived, so a subclass constructor calling setWaitTime
		// fails here.
		throw new UnsupportedOperationException(new StringBuilder()
			.append("Method not supported on [")
			.append(this.getClass().getSimpleName())
			.append("]")
			.toString());
	}

	public int getRunAtInterval() {
		return runAtInterval;
	}

	public void setRunAtInterval(int runAtInterval) {
		this.runAtInterval = runAtInterval;
	}

	public Date getRunAtTime() {
		return runAtTime;
	}

	public void setRunAtTime(Date runAtTime) {
		this.runAtTime = runAtTime;
	}

	private long calculateWaitTime() {
		Date now = new java.util.Date();
		Date then = calculateNextRunTime();
		
		if (now.before(then)) {
			long nowTime = now.getTime();
			long thenTime = then.getTime();
			
			return thenTime - nowTime;
		} else {
			// When the next run time is not after now, the wait is 1 ms rather than zero or
			// negative.
			return 1;
		}
	}
	
	public Date calculateNextRunTime() {
		Date now = new java.util.Date();
		if (runAtTime != null) {
			// A run-at time that is still ahead, or exactly now, is returned unchanged.
			if (now.before(runAtTime)) {
				return runAtTime;
			} else if(now.equals(runAtTime)) {
				return runAtTime;
			} else {
				// Loop until the time in interval increments up to when we know we should have run 
				// and then run at that time
				Calendar cal = Calendar.getInstance();
				cal.setTime(runAtTime);
				
				// Steps forward by whole intervals until the time is now or later. Example: run-at
				// 02:00 yesterday, interval 1440, now 10:00 today: 02:00 today is still before
				// now, so 02:00 tomorrow is returned and the wait is 16 hours.
				while (cal.getTime().before(now)) {
					cal.add(Calendar.MINUTE, runAtInterval);
				}
				
				return cal.getTime();
			}
		} else {	
			// With no run-at time the result is today's 00:00:00.001, which has already passed for
			// nearly all of the day, so calculateWaitTime then gives 1 ms.
			Calendar cal = Calendar.getInstance();			
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 1);
			
			return cal.getTime();
		}
	}
	
}
