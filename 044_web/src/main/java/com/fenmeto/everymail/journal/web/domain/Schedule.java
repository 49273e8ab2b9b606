package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.Date;
import java.util.List;

/**
 * The Schedule class stored information about the schedule that describes when mailboxes should be 
 * synchronized. 
 * 
 *
 */
public class Schedule extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -4825934186301273842L;

    /**
     * The name of the schedule.
     */
    private String name;

    /**
     * The date when the schedule starts.
     */
    private Date startOnDate;

    /**
     * The date when the schedule stops.
     */
    private Date endOnDate;

    /**
     * The frequency of running the schedule.
     */
    private long frequency;

    /**
     * Whether the schedule is active.
     */
    private boolean active;

    /**
     * The mailservers related to the schedule.
     */
    private List<MailServer> mailServers;

    // Get / Set Methods

    /**
     * @return Returns the active.
     */
    public boolean isActive() {
        // active is independent of startOnDate and endOnDate. This flag alone does not say whether
        // the current time falls inside that window.
        return active;
    }

    /**
     * @param active The active to set.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return Returns the endOnDate.
     */
    public Date getEndOnDate() {
        return endOnDate;
    }

    /**
     * @param endOnDate The endOnDate to set.
     */
    public void setEndOnDate(Date endOnDate) {
        // Stored without comparing it with startOnDate, so nothing here keeps the end after the
        // start.
        this.endOnDate = endOnDate;
    }

    /**
     * @return Returns the frequency.
     */
    public long getFrequency() {
        // A long, stored as given, with no check that it is positive.
        return frequency;
    }

    /**
     * @param frequency The frequency to set.
     */
    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }

    /**
     * @return Returns the mailServers.
     */
    public List<MailServer> getMailServers() {
        // Returns the stored list itself, so changes made through it alter this schedule's server
        // list. It is null until set.
        return mailServers;
    }

    /**
     * @param mailServers The mailServers to set.
     */
    public void setMailServers(List<MailServer> mailServers) {
        // Keeps the caller's list reference, not a copy. Null is accepted.
        this.mailServers = mailServers;
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the startOnDate.
     */
    public Date getStartOnDate() {
        return startOnDate;
    }

    /**
     * @param startOnDate The startOnDate to set.
     */
    public void setStartOnDate(Date startOnDate) {
        this.startOnDate = startOnDate;
    }

}
