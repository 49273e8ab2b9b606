/*
 * Fills the automatic-backup page. It reads the stored service settings and the next run time
 * computed by the scheduler, copies them into an AutoBackupForm and exposes the next run and the
 * enabled flag as request attributes. Form fields are overwritten only when the form carries no
 * validation errors, so a redisplay after a failed save keeps what the admin typed. The run-at
 * hour and minute come from the computed next run, not from the stored run-at date. They are
 * filled only when a run-at date has been stored.
 */
package com.fenmeto.everymail.journal.web.controller.maintenance;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.form.AutoBackupForm;
import com.fenmeto.everymail.journal.web.synchronize.ScheduledBackupSynchronizer;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class AutoBackupHomeAction extends AuthenticatedAction {

    public AutoBackupHomeAction() {
        super();
    }

    @Override
    public ActionForward executeSecure(final Session session, final Admin admin, final ActionMapping mapping, final ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response) throws Throwable {

        final ServiceSettings settings = ApplicationProperties.getInstance().getSettings();

        // The next run is computed once and used both for the form fields and for the request
        // attribute, so both show the same instant.
        final Date nextRun = ScheduledBackupSynchronizer.getInstance().calculateNextRunTime();
        if (form instanceof AutoBackupForm) {
            final AutoBackupForm aForm = (AutoBackupForm) form;
            if (!aForm.hasValidationErrors()) {
                aForm.setBackupIntervalMinutes(settings.getBackupIntervalMinutes());
                aForm.setBackupLifeSpanDays(settings.getBackupLifeSpanDays());
                aForm.setBackupScheduleEnabled(settings.isBackupScheduleEnabled());
                if (settings.getBackupRunAt() != null) {
                    final Calendar calendar = Calendar.getInstance();
                    // Hour and minute are read from the next run in the server's default time
                    // zone. For example, a next run at 02:30 gives hour 2 and minutes 30.
                    calendar.setTime(nextRun);
                    aForm.setRunAtHour(calendar.get(Calendar.HOUR_OF_DAY));
                    aForm.setRunAtMinutes(calendar.get(Calendar.MINUTE));
                    // 1 = today, 2 = tomorrow
                    if (settings.isBackupScheduleEnabled()) {
                        final Calendar nowCal = Calendar.getInstance();
                        // The year and day of year are compared. For example, today being day 120 and
                        // the next run on day 121 gives 2 (tomorrow). With the schedule disabled,
                        // 2 is always chosen.
                        if (nowCal.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)
                            || (nowCal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                                && nowCal.get(Calendar.DAY_OF_YEAR) < calendar.get(Calendar.DAY_OF_YEAR))) {
                            aForm.setRunAtTodayTomorrow(2);
                        } else {
                            aForm.setRunAtTodayTomorrow(1);
                        }
                    } else {
                        aForm.setRunAtTodayTomorrow(2);
                    }
                }
            }
        }

        // These attributes are set on every request whatever the form type, so the page can show
        // the schedule state even when the form was not filled.
        request.setAttribute("fenmeto.auto.backup.next.run", nextRun);
        request.setAttribute("fenmeto.auto.backup.enabled", settings.isBackupScheduleEnabled());

        return mapping.findForward("fenmeto.forward.success");
    }
}
