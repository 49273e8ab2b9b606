/*
 * Holds a synchronize interval and a start time for an ISynchronizerSchedule. When no start time
 * is given, the first getStartTime call fixes it to the current moment, and later calls return
 * that same Date.
 */
package com.fenmeto.everymail.journal.web.synchronize.schedule;

import com.fenmeto.everymail.journal.web.interfaces.ISynchronizerSchedule;

import java.util.Date;

public class SimpleSynchronizerSchedule implements ISynchronizerSchedule {
    
    /**
     * The start time stays null here, so it becomes the time of the first getStartTime call, not
     * the time of construction.
     */
    public SimpleSynchronizerSchedule(long synchronizeInterval) {
        this.synchronizeInterval = synchronizeInterval;
    }
    
    public SimpleSynchronizerSchedule(long synchronizeInterval, Date startTime) {
        this.synchronizeInterval = synchronizeInterval;
        this.startTime = startTime;
    }

    /**
     * @return the synchronizeInterval
     */
    @Override
    public long getSynchronizeInterval() {
        return synchronizeInterval;
    }

    /**
     * @return the startTime
     */
    @Override
    public synchronized Date getStartTime() {
        // Synchronized so that concurrent first calls cannot each create a Date and return
        // different start times; after setStartTime(null), the next call fixes a new current time.
        if (startTime == null) {
            startTime = new Date();
        }
        return startTime;
    }

    /**
     * @param synchronizeInterval the synchronizeInterval to set
     */
    public void setSynchronizeInterval(long synchronizeInterval) {
        this.synchronizeInterval = synchronizeInterval;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    private long synchronizeInterval;
    private Date startTime;

}
