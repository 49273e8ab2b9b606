/*
 * Prepares the synchronization timer page by loading the global settings, copying the journal,
 * LDAP, mail server and contact intervals and start times into a GlobalSettingsForm, and
 * forwarding to the success view. getFormDate splits each stored start date into hour, minute,
 * AM/PM and a relative-day word, and the form holds each of these as a separate string. The
 * settings object is also put on the request for the view.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.form.GlobalSettingsForm;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.util.DateUtility;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SynchronizationTimerAction extends AuthenticatedAction {

    @Override
    public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping, ActionForm form,
    	HttpServletRequest request, HttpServletResponse response ) throws Throwable {
        // The settings are loaded before the form check because they are put on the request even
        // when the form is of another type or has validation errors.
        GlobalService globalService = ServiceLocator.locate(GlobalService.class);
        GlobalSettings settings = globalService.loadGlobalSettings(session);        
        if (form instanceof GlobalSettingsForm) {

            GlobalSettingsForm gForm = (GlobalSettingsForm) form;
            // Repopulating is skipped when the form carries validation errors, so the values the
            // admin submitted stay on the redisplayed form instead of being replaced by the stored
            // settings.
            if (!gForm.hasValidationErrors()) {

                gForm.setJournalSynchronizeInterval(settings.getJournalSynchronizeInterval());
                gForm.setLdapSynchronizeInterval(settings.getLdapSynchronizeInterval());
                gForm.setMailServerSynchronizeInterval(settings.getMailServerSynchronizeInterval());
                gForm.setContactSynchronizeInterval(settings.getContactSynchronizeInterval());
                
                // A start time that was never set falls back to the current moment, so getFormDate
                // always receives a date and the page shows a time of today.
                Date now = new Date();
                Date journal = (settings.getJournalSynchronizeStart() != null) ? settings.getJournalSynchronizeStart() : now;
                Date ldap = (settings.getLdapSynchronizeStart() != null) ? settings.getLdapSynchronizeStart() : now;
                Date mail = (settings.getMailServerSynchronizeStart() != null) ? settings.getMailServerSynchronizeStart() : now;
                Date contact = (settings.getContactSynchronizeStart() != null) ? settings.getContactSynchronizeStart() : now;   
                
                // Each array holds hour, minute, AM/PM and relative day at indexes 0 to 3,
                // matching the order used by the setters below.
                String[] strJournal = getFormDate( journal);
                String[] strLdap = getFormDate( ldap);
                String[] strMailServer = getFormDate( mail);
                String[] strContact = getFormDate( contact);

                // populate form with strDate
                gForm.setJournalSynchronizeStartHour(strJournal[0]);
                gForm.setJournalSynchronizeStartMinute(strJournal[1]);
                gForm.setJournalSynchronizeStartAMPM(strJournal[2]);
                gForm.setJournalSynchronizeStartTodayTomorrow(strJournal[3]);
                gForm.setLdapSynchronizeStartHour(strLdap[0]);
                gForm.setLdapSynchronizeStartMinute(strLdap[1]);
                gForm.setLdapSynchronizeStartAMPM(strLdap[2]);
                gForm.setLdapServerSynchronizeStartTodayTomorrow(strLdap[3]);
                gForm.setMailServerSynchronizeStartHour(strMailServer[0]);
                gForm.setMailServerSynchronizeStartMinute(strMailServer[1]);
                gForm.setMailServerSynchronizeStartAMPM(strMailServer[2]);
                gForm.setMailServerSynchronizeStartTodayTomorrow(strMailServer[3]);
                gForm.setContactSynchronizeStartHour(strContact[0]);
                gForm.setContactSynchronizeStartMinute(strContact[1]);
                gForm.setContactSynchronizeStartAMPM(strContact[2]);
                gForm.setContactSynchronizeStartTodayTomorrow(strContact[3]);
            }
        }

        // Set whichever branch ran above, so the view can read the settings directly as well as
        // through the form.
        request.setAttribute( "fenmeto.global.settings", settings );

        return mapping.findForward("fenmeto.forward.success");
    }
    
    /** Splits a date into hour, minute, AM/PM and day relative to today for the form. */
    private String[] getFormDate(Date date) {

        String[] strDate = new String[4];
        String todaytomorrow = null;
        Calendar cal = Calendar.getInstance();
        // The result of DateUtility.isToday selects the relative-day word; any value other than
        // -1, 0 or 1 leaves it null, and that null goes into slot 3 unchanged.
        switch (DateUtility.isToday(date)) {

            case -1:
                todaytomorrow = "YESTERDAY";
                break;
            case 0:
                todaytomorrow = "TODAY";
                break;
            case 1:
                todaytomorrow = "TOMORROW";
                break;
        }
            cal.setTime(date);
        
            // Calendar.HOUR runs from 0 to 11, so midnight and noon both read 0 and are shown as
            // 12, while AM_PM 0 means AM. For example, 00:30 gives 12, 30, AM and 13:30 gives 1,
            // 30, PM.
            int hr = cal.get(Calendar.HOUR);
            int ampm = cal.get(Calendar.AM_PM);
            if (hr == 0) hr = 12;
            strDate[0] = String.valueOf(hr);
            // Minutes are not zero-padded, so 9:05 yields "5" here.
            strDate[1] = String.valueOf(cal.get(Calendar.MINUTE));
            strDate[2] = (ampm == 0) ? "AM" : "PM";
            
            strDate[3] = todaytomorrow;
            
        return strDate;
    }
    
    
}
