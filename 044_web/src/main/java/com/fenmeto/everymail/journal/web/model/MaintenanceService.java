/*
 * Runs a Quartz scheduler for the lifetime of the service and manages one repeating progress
 * report job on it. init creates and starts the scheduler and logs the jobs it already knows;
 * destroy shuts it down. The job and its trigger share one name (the ProgressReportJob class name)
 * and one group (this class's name), so the schedule, pause, unschedule and reschedule methods all
 * address the same trigger. Whether the report runs, and how often, comes from the
 * EmailNotification settings. init must run before any other call, because the scheduler field is
 * null until then.
 */
package com.fenmeto.everymail.journal.web.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.IService;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.EmailNotification;
import com.fenmeto.everymail.journal.web.schedule.job.ProgressReportJob;

import java.util.Date;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.StdSchedulerFactory;

public class MaintenanceService implements IService {

	/**
	 * A logger.
	 * @hidden 
	 */
	private Logger logger = Logger.getLogger(MaintenanceService.class);
	
	/**
	 * Null until init runs; every scheduling method reads it.
	 */
	private Scheduler scheduler;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenmeto.everymail.journal.interfaces.IService#destroy()
	 */
	public void destroy() throws ServiceException {
		try {
			// Passing false means shutdown does not wait for jobs that are still running.
			scheduler.shutdown(false);
		}
		catch (SchedulerException e) {
			throw new ServiceException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fenmeto.everymail.journal.interfaces.IService#init()
	 */
	public void init() throws ServiceException {
		try {
		    SchedulerFactory sf = new StdSchedulerFactory();
		    scheduler = sf.getScheduler();
		    scheduler.start();
		    
		    
			// Lists each job group and job name the scheduler already holds, before anything is
			// scheduled here.
			for (String groupName : getScheduler().getJobGroupNames()) {
				for (String jobName : getScheduler().getJobNames(groupName)) {
					logger.info("Quartz Defined Jobs: GroupName[" + groupName + "] : JobName[" + jobName
							+ "]");
				}
			}			
		}
		catch (SchedulerException e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * @return the scheduler
	 */
	public Scheduler getScheduler() {
		return scheduler;
	}
	
	public void rescheduleProgressReportSchedule() throws ServiceException {
		// Removes the trigger first, so when the report is inactive the schedule step adds nothing
		// back and the report stays stopped.
		unscheduleProgressReportSchedule();
		scheduleProgressReportSchedule();		
	}
	
	public void scheduleProgressReportSchedule() throws ServiceException {
		try {
			JobDetail jobDetail = null;
			// A stored job detail is reused; a new one is built only when the scheduler has none
			// under this name and group.
			jobDetail = getScheduler().getJobDetail(ProgressReportJob.class.getName(), MaintenanceService.class.getName());
			
			if (jobDetail == null) {
				jobDetail = new JobDetail();
				jobDetail.setName(ProgressReportJob.class.getName());
				jobDetail.setGroup(MaintenanceService.class.getName());
				jobDetail.setJobClass(ProgressReportJob.class);
			}

			EmailNotificationService eService = ServiceLocator
					.locate(EmailNotificationService.class);
			EmailNotification emailNotification = eService.loadEmailNotification();

			// With no notification settings, or the report switched off, nothing is scheduled and
			// any existing trigger is left as it is.
			if (emailNotification != null) {				
				if (emailNotification.isProgressReportActive()) {
					// The frequency is in milliseconds: it becomes the repeat interval, and the
					// log turns it into whole minutes, e.g. 3600000 gives 60 and 90000 gives 1.
					long frequency = emailNotification.getProgressReportFrequency();
					// A null date means now, and minute base 0 rounds up to the top of the next
					// hour.
					Date runTime = TriggerUtils.getNextGivenMinuteDate(null, 0);

					logger.info(ProgressReportJob.class.getName() + " will commence executing at " + runTime + ", and repeat every " + (frequency / 1000 / 60) + " minutes");
					SimpleTrigger trigger = new SimpleTrigger();
					trigger.setName(ProgressReportJob.class.getName());
					trigger.setGroup(MaintenanceService.class.getName());
					trigger.setJobName(ProgressReportJob.class.getName());
					trigger.setJobGroup(MaintenanceService.class.getName());
					trigger.setStartTime(runTime);
					trigger.setEndTime(null);
					// With no end time and indefinite repeats, the trigger fires until it is
					// removed.
					trigger.setRepeatCount(SimpleTrigger.REPEAT_INDEFINITELY);
					trigger.setRepeatInterval(frequency);
					// Clears any earlier trigger of the same name, so the new one does not collide
					// with it.
					unscheduleProgressReportSchedule();
					scheduler.scheduleJob(jobDetail, trigger);
				}
			}
		}
		catch (SchedulerException e) {
			throw new ServiceException(e);
		}
	}
	
	public void pauseProgressReportSchedule() throws ServiceException {
		try {
			// Pausing keeps the trigger stored; scheduleProgressReportSchedule later replaces it.
			getScheduler().pauseTrigger(ProgressReportJob.class.getName(), MaintenanceService.class.getName());
		}
		catch (SchedulerException e) {
			throw new ServiceException(e);
		}
	}
	
	public void unscheduleProgressReportSchedule() throws ServiceException {
		try {
			// Quartz returns false instead of failing when no such trigger exists, so calling this
			// first is harmless.
			getScheduler().unscheduleJob(ProgressReportJob.class.getName(), MaintenanceService.class.getName());
		}
		catch (SchedulerException e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Runs the scheduler by hand: schedule, pause after 3 seconds, change the interval to 5000 ms
	 * after 10 more seconds, then shut down after another 10.
	 */
	public static void main(String[] args) throws ServiceException, SchedulerException {
		MaintenanceService service = new MaintenanceService();
		service.init();
		service.scheduleProgressReportSchedule();
		
		try {
			System.out.println("Wait 3 secs");
			Thread.sleep(3000);
		}
		catch (Exception e) {}

		service.getScheduler().pauseTrigger(ProgressReportJob.class.getName(), MaintenanceService.class.getName());

		try {
			System.out.println("Wait 10 secs");
			Thread.sleep(10000);
		}
		catch (Exception e) {}

		SimpleTrigger trigger = (SimpleTrigger) service.getScheduler().getTrigger(ProgressReportJob.class.getName(), MaintenanceService.class.getName());
		trigger.setRepeatInterval(5000);
		// The changed trigger is handed back so the scheduler uses the new 5000 ms interval.
		service.getScheduler().rescheduleJob(ProgressReportJob.class.getName(), MaintenanceService.class.getName(), trigger);
		
		try {
			System.out.println("Wait 10 secs");
			Thread.sleep(10000);
		}
		catch (Exception e) {}

		service.destroy();
	}
	
}
