package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.List;

/**
 * One day of a TransferSchedule, holding its hours. hours starts null rather than as an empty
 * list, so callers must handle null before iterating.
 */
public class TransferScheduleDay extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = 5402669101073880378L;

    /**
     * The hours of the day in the schedule.
     */
    private List<TransferScheduleHour> hours = null;

    /**
     * The transfer schedule the day is linked to.
     */
    private TransferSchedule schedule;

    /**
     * The day.
     */
    private int day;

    // Get / Set Methods

    /**
     * @return Returns the day.
     */
    public int getDay() {
        return day;
    }

    /**
     * @param day The day to set.
     */
    public void setDay(int day) {
        // Any int is stored. Nothing here bounds it to a range of days.
        this.day = day;
    }

    /**
     * @return Returns the hours.
     */
    public List<TransferScheduleHour> getHours() {
        return hours;
    }

    /**
     * @param hours The hours to set.
     */
    public void setHours(List<TransferScheduleHour> hours) {
        this.hours = hours;
    }

    /**
     * @return Returns the schedule.
     */
    public TransferSchedule getSchedule() {
        return schedule;
    }

    /**
     * @param schedule The schedule to set.
     */
    public void setSchedule(TransferSchedule schedule) {
        this.schedule = schedule;
    }

}
