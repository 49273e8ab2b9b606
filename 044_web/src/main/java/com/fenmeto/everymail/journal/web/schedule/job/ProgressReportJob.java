/*
 * A Quartz job that only prints its run time; because it is a StatefulJob, Quartz does not run two
 * executions of its job detail at once.
 */
package com.fenmeto.everymail.journal.web.schedule.job;

import java.util.Date;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

public class ProgressReportJob implements StatefulJob {

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		System.out.println("ProgressReportJob executing at " + new Date());
	}
}
