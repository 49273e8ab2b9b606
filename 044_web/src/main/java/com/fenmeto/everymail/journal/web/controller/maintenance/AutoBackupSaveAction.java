/*
 * Applies the automatic-backup form by writing the enabled flag into the shared service settings.
 * When the schedule is enabled, it also writes the interval, the life span and the next run-at
 * instant, then starts or restarts the backup scheduler; when disabled, it stops the scheduler.
 * The settings are saved and the resulting schedule is published to the request in a finally
 * block, so they are persisted and shown even when starting or stopping the scheduler throws. A
 * running scheduler is stopped and awaited before it is started again.
 */
package com.fenmeto.everymail.journal.web.controller.maintenance;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.AutoBackupForm;
import com.fenmeto.everymail.journal.web.synchronize.ScheduledBackupSynchronizer;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AutoBackupSaveAction extends AuthenticatedAction {

    public AutoBackupSaveAction() {
        super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        if (form instanceof AutoBackupForm) {
            final AutoBackupForm aForm = (AutoBackupForm) form;
            final ServiceSettings settings = ApplicationProperties.getInstance().getSettings();
            try {
                // The flag is stored first and then read back, so the branch below follows the
                // stored value.
                settings.setBackupScheduleEnabled(aForm.isBackupScheduleEnabled());
                if (settings.isBackupScheduleEnabled()) {
                    settings.setBackupIntervalMinutes(aForm.getBackupIntervalMinutes());
                    settings.setBackupLifeSpanDays(aForm.getBackupLifeSpanDays());
                    // Seconds and milliseconds are zeroed so the run-at instant falls exactly on
                    // the chosen minute. For example, hour 2 and minutes 30 give 02:30:00.000
                    // local time on the day picked below.
                    final Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, aForm.getRunAtHour());
                    calendar.set(Calendar.MINUTE, aForm.getRunAtMinutes());
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    final Calendar nowCal = Calendar.getInstance();
                    int nowDate = nowCal.get(Calendar.DAY_OF_YEAR);
                    // Any choice other than 0, 1 or 2 leaves the run date as today.
                    int date = nowDate;
                    // 0 = yesterday, 1 = today, 2 = tomorrow
                    switch (aForm.getRunAtTodayTomorrow()) {
                        case 0:
                            date = nowDate - 1;
                            break;
                        case 1:
                            date = nowDate;
                            break;
                        case 2:
                            date = nowDate + 1;
                            break;
                    }
                    // This relies on the default lenient Calendar. On the last day of the year,
                    // tomorrow is one past the year's last day and rolls over to the first day of
                    // the next year.
                    calendar.set(Calendar.DAY_OF_YEAR, date);

                    settings.setBackupRunAt(calendar.getTime());

                    // The scheduler is a shared singleton. A running one is stopped and waited on,
                    // with a limit of 30000, before start, so the new run-at settings take effect
                    // on a fresh start.
                    if (!ScheduledBackupSynchronizer.getInstance().isRunning()) {
                        ScheduledBackupSynchronizer.getInstance().start(session);
                    } else {
                        ScheduledBackupSynchronizer.getInstance().stop();
                        ScheduledBackupSynchronizer.getInstance().waitForStop(30000);
                        ScheduledBackupSynchronizer.getInstance().start(session);
                    }
                } else {
                    ScheduledBackupSynchronizer.getInstance().stop();
                }
            } finally {
                ApplicationProperties.getInstance().save(settings);
                request.setAttribute("fenmeto.auto.backup.next.run", ScheduledBackupSynchronizer.getInstance().calculateNextRunTime());
                // The interval is divided by 60 before display, so a value of 120 is shown as 2.
                request.setAttribute("fenmeto.auto.backup.interval", ScheduledBackupSynchronizer.getInstance().getRunAtInterval() / 60);
                request.setAttribute("fenmeto.auto.backup.enabled", settings.isBackupScheduleEnabled());
            }
        }
        return mapping.findForward("fenmeto.forward.success");
    }

}
