/*
 * Saves the synchronization timer settings and then reports the resulting schedules. executeACID
 * copies the four intervals from the GlobalSettingsForm onto the loaded global settings and uses
 * toObjectDate to rebuild each start date from the form's hour, minute, AM/PM and relative-day
 * strings. doPostCommit then refreshes the journal, LDAP, mail and contact synchronizers and
 * nudges each one that is idle, then reloads the settings. For each synchronizer it puts on the
 * request a readable interval and the scheduled start, plus the next run time when a schedule
 * exists and the interval is positive. toObjectDate reverses the hour, minute, AM/PM and
 * relative-day split that SynchronizationTimerAction's getFormDate produces.
 */
package com.fenmeto.everymail.journal.web.controller.setup.synchronize;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.form.GlobalSettingsForm;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerFactory;
import com.fenmeto.everymail.journal.web.model.GlobalService;
import com.fenmeto.everymail.journal.web.model.SynchronizerService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.ContactSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.JournalSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.LdapSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.MailSynchronizer;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class SynchronizationTimerSaveAction extends TransactionAction {

    @Override
    public ActionForward executeACID(Session session, Admin admin, ActionMapping mapping, ActionForm form
                                    , HttpServletRequest request, HttpServletResponse response ) throws Exception {
        GlobalService globalService = ServiceLocator.locate(GlobalService.class);
        GlobalSettings settings = globalService.loadGlobalSettings(session);

        // Settings change only when the form is a GlobalSettingsForm; with any other form, the
        // action still forwards to success without changing anything.
        if (form instanceof GlobalSettingsForm) {

            GlobalSettingsForm gForm = (GlobalSettingsForm) form;
            // Intervals are copied as given, and getScheduleString below treats a zero or negative
            // value as manual.
            settings.setJournalSynchronizeInterval(gForm.getJournalSynchronizeInterval());
            settings.setLdapSynchronizeInterval(gForm.getLdapSynchronizeInterval());
            settings.setMailServerSynchronizeInterval(gForm.getMailServerSynchronizeInterval());
            settings.setContactSynchronizeInterval(gForm.getContactSynchronizeInterval());
            
            // Each start date is rebuilt against the current day at save time, so TOMORROW chosen
            // today becomes a concrete date one day after the save.
            settings.setJournalSynchronizeStart(toObjectDate(gForm.getJournalSynchronizeStartHour()
                , gForm.getJournalSynchronizeStartMinute(), gForm.getJournalSynchronizeStartAMPM(), gForm.getJournalSynchronizeStartTodayTomorrow()));
            settings.setLdapSynchronizeStart(toObjectDate(gForm.getLdapSynchronizeStartHour()
                , gForm.getLdapSynchronizeStartMinute(), gForm.getLdapSynchronizeStartAMPM(), gForm.getLdapServerSynchronizeStartTodayTomorrow()));
            settings.setMailServerSynchronizeStart(toObjectDate(gForm.getMailServerSynchronizeStartHour()
                , gForm.getMailServerSynchronizeStartMinute(), gForm.getMailServerSynchronizeStartAMPM(), gForm.getMailServerSynchronizeStartTodayTomorrow()));
            settings.setContactSynchronizeStart(toObjectDate(gForm.getContactSynchronizeStartHour()
                , gForm.getContactSynchronizeStartMinute(), gForm.getContactSynchronizeStartAMPM(), gForm.getContactSynchronizeStartTodayTomorrow()));
        }
        return mapping.findForward("fenmeto.forward.success");
    }

    @Override
    protected void doPostCommit(Session session, Admin admin, ActionMapping mapping, ActionForm form
                              , HttpServletRequest request, HttpServletResponse response ) throws Exception {

        // The superclass post-commit work runs first, before any synchronizer is touched.
        super.doPostCommit( session, admin, mapping, form, request, response );

        // Each synchronizer is fetched by class from the Synchronizers singleton and refreshed.
        // The cast requires getSynchronizer to return an instance of the requested class; any
        // other type throws ClassCastException.
        JournalSynchronizer journalSynchronizer = (JournalSynchronizer)
            Synchronizers.getInstance().getSynchronizer(JournalSynchronizer.class);
        updateSynchronizer(journalSynchronizer);

        LdapSynchronizer ldapSynchronizer = (LdapSynchronizer)
            Synchronizers.getInstance().getSynchronizer(LdapSynchronizer.class);
        updateSynchronizer(ldapSynchronizer);

        MailSynchronizer mailSynchronizer = (MailSynchronizer)
            Synchronizers.getInstance().getSynchronizer(MailSynchronizer.class);
        updateSynchronizer(mailSynchronizer);

        ContactSynchronizer contactSynchronizer = (ContactSynchronizer)
            Synchronizers.getInstance().getSynchronizer(ContactSynchronizer.class);
        updateSynchronizer(contactSynchronizer);

        // Restore the "Scheduled" Dates
        GlobalService globalService = ServiceLocator.locate(GlobalService.class);
        // Settings are loaded again here, and all schedule and next-run attributes below are
        // derived from this copy.
        GlobalSettings settings = globalService.loadGlobalSettings(session); 
        
        Date sjournalRun = settings.getJournalSynchronizeStart();
        Date sldapRun = settings.getLdapSynchronizeStart();
        Date smailRun = settings.getMailServerSynchronizeStart();
        Date scontactRun = settings.getContactSynchronizeStart();
        
        long journalInterval = settings.getJournalSynchronizeInterval();
        long ldapInterval = settings.getLdapSynchronizeInterval();
        long mailInterval = settings.getMailServerSynchronizeInterval();
        long contactInterval = settings.getContactSynchronizeInterval();
        
        // Intervals are in milliseconds and become text such as "2 Hour(s)" or "Manual" through
        // getScheduleString.
        request.setAttribute("fenmeto.journal.schedule", getScheduleString(journalInterval));
        request.setAttribute("fenmeto.ldap.schedule", getScheduleString(ldapInterval));
        request.setAttribute("fenmeto.mail.schedule", getScheduleString(mailInterval));
        request.setAttribute("fenmeto.contact.schedule", getScheduleString(contactInterval));
        
        request.setAttribute( "fenmeto.journal.scheduled.sync.time", sjournalRun);
        request.setAttribute( "fenmeto.ldap.scheduled.scheduled.time", sldapRun);
        request.setAttribute( "fenmeto.mail.scheduled.scheduled.time", smailRun);
        request.setAttribute( "fenmeto.contact.scheduled.scheduled.time", scontactRun);

        // JOURNAL
        
        SynchronizerService synchronizerService = ServiceLocator.locate(SynchronizerService.class);

        // A synchronizer with no factory, or with a factory that has no schedule, gets one from
        // SynchronizerService before its next run is computed. The new factory stays attached to
        // the synchronizer, so later calls reuse it.
        ISynchronizerFactory factory = journalSynchronizer.getFactory();
        if (factory == null || factory.getSchedule() == null) {
            factory = synchronizerService.getFactory(journalSynchronizer);
            journalSynchronizer.setFactory(factory);
        }
            
        if (factory != null) {
            // calculateNextRunTime returns epoch milliseconds, which are wrapped in a Date. The
            // attribute is set only for a positive interval, so a manual synchronizer shows no
            // next sync time even when a schedule exists.
            if (factory.getSchedule() != null) {
                // NEXT
                Date journalRun = new Date(journalSynchronizer.calculateNextRunTime());
                
                if (journalInterval > 0) {
                    request.setAttribute("fenmeto.journal.next.sync.time", journalRun);
                }
            
            }
        }    
        
        // LDAP
        
        factory = ldapSynchronizer.getFactory();
        // Same factory lookup and next-run rule as for the journal synchronizer, gated by the LDAP
        // interval.
        if (factory == null || factory.getSchedule() == null) {
            factory = synchronizerService.getFactory(ldapSynchronizer);
            ldapSynchronizer.setFactory(factory);
        }
            
        if (factory != null) {
            if (factory.getSchedule() != null) {
                // NEXT
                Date ldapRun = new Date(ldapSynchronizer.calculateNextRunTime());
                if (ldapInterval > 0) {
                    request.setAttribute("fenmeto.ldap.next.sync.time", ldapRun);
                }
            
            }
        }
        
        // MAIL
        
        factory = mailSynchronizer.getFactory();
        // Same factory lookup and next-run rule, gated by the mail server interval.
        if (factory == null || factory.getSchedule() == null) {
            factory = synchronizerService.getFactory(mailSynchronizer);
            mailSynchronizer.setFactory(factory);
        }
            
        if (factory != null) {
            if (factory.getSchedule() != null) {
                // NEXT
                Date mailRun = new Date(mailSynchronizer.calculateNextRunTime());
                if (mailInterval > 0) {
                    request.setAttribute("fenmeto.mail.next.sync.time", mailRun);
                }
            }
        }
        
        // CONTACT
        
        factory = contactSynchronizer.getFactory();
        // Same factory lookup and next-run rule, gated by the contact interval.
        if (factory == null || factory.getSchedule() == null) {
            factory = synchronizerService.getFactory(contactSynchronizer);
            contactSynchronizer.setFactory(factory);
        }
            
        if (factory != null) {
            if (factory.getSchedule() != null) {
                // NEXT
                Date contactRun = new Date(contactSynchronizer.calculateNextRunTime());
                if (contactInterval > 0) {
                    request.setAttribute("fenmeto.contact.next.sync.time", contactRun);
                }
            }
        }

    }

    /** Refreshes the synchronizer's schedule and wakes it if it is idle. */
    private void updateSynchronizer(ISynchronizer synchronizer) throws Exception {
        
        // A synchronizer with no factory yet is not refreshed here; doPostCommit attaches a
        // factory to it later if one is needed.
        if (synchronizer.getFactory() != null) {
            synchronizer.getFactory().refresh();
        }
        
        // Only a running, idle synchronizer is nudged: a stopped one is left alone, and one
        // already processing is not disturbed.
        if (synchronizer.isRunning() && !synchronizer.isProcessing()) {
            synchronizer.nudge();
        }
        
    }


    /** Builds a date from the form's hour, minute, AM/PM and relative day fields. */
    private Date toObjectDate(String strhour, String strminute, String AMPM, String todaytomorrow) {
        
        // strhour and strminute must be numeric text and AMPM and todaytomorrow must be non-null,
        // otherwise parseInt or equals throws. The date starts from today in the default time
        // zone.
        Calendar cal = Calendar.getInstance();
        int hour = Integer.parseInt(strhour);
        int day = cal.get(Calendar.DATE);
        
        // convert hour to 24HR format and determine time
        if ((AMPM.equals("AM") && (hour == 12))) {
            // 12 AM means midnight. Here the day moves back one, and below the hour becomes 24,
            // which the lenient Calendar rolls over to 00:00 of the original day. For example,
            // 12:15 AM today becomes yesterday at 24:15, which is today at 00:15.
            day--;
        }
        
        // A PM hour other than 12 gains 12, so 3 PM becomes 15; 12 PM stays 12, and AM hours 1 to
        // 11 are kept as they are.
        if ((AMPM.equals("AM") && (hour == 12)) || (AMPM.equals("PM") && (hour != 12))) {
            hour += 12;
        }

        // Any other relative-day word, such as TODAY, keeps the current day.
        if (todaytomorrow.equals("TOMORROW")) {
            day ++;
        }
        else if (todaytomorrow.equals("YESTERDAY")) {
            day--;
        }
        // The lenient default Calendar rolls an out-of-range day into the neighbouring month, so
        // day 32 of a 31-day month becomes the 1st of the next month.
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, Integer.parseInt(strminute));
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND, 0);
        
        return cal.getTime();
        
    }
    
    /**
     * Turns an interval in milliseconds into display text using integer division, so remainders
     * are dropped. A zero or negative interval gives Manual, under an hour gives minutes, 60
     * minutes up to 24 hours gives hours, and anything above 24 hours gives whole days. For
     * example, 5,400,000 ms is 90 minutes and shows as "1 Hour(s)"; 86,400,000 ms shows as "24
     * Hour(s)", and 129,600,000 ms (36 hours) shows as "1 Day(s)".
     */
    private String getScheduleString(long interval) {
    	String schedule = null;
    	if (interval > 0) {
        	// Millisecond to Minute
            interval = interval / 1000 / 60;
            // A positive interval under one minute, such as 30,000 ms, divides down to 0 and shows
            // as "0 Minute(s)".
            if (interval >= 60) {
            	
            	// Minute to Hour
                interval = interval / 60;
                // Exactly 24 hours stays in hours; only more than 24 switches the text to days.
                if (interval > 24) {
                    
                	// Hour to Day
                    interval = interval / 24;
                    schedule = interval + " Day(s)";
                    
                }
                else {
                    schedule = interval + " Hour(s)";
                }
            }
            else {
            	schedule = interval + " Minute(s)";
            }

        }
    	else {
    		schedule = "Manual";
    	}
    	
    	return schedule;
    	
    }
    
    
}
