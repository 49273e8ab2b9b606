package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

import java.util.List;

/**
 * The TransferSchedule class represents the journaling schedule for each archive server.
 * 
 *
 */
public class TransferSchedule extends DomainObject {

    /**
     * the serialVersionUID.
     */
    private static final long serialVersionUID = -62878797917422995L;

    /**
     * The archive server of the transfer schedule.
     */
    private ArchiveServer archiveServer;

    /**
     * The days of the transfer schedule.
     */
    private List<TransferScheduleDay> days;
    
    /**
     * The active state of the schedule.
     */
    private boolean active = true;

    
    /**
     * @return active Whether the schedule is active
     */
    public boolean isActive() {
        // active starts true, so a new schedule is active until setActive(false) is called.
        return active;
    }
    
    
    /**
     * @param active the active to set
     */
    public void setActive( boolean active ) {
        this.active = active;
    }
    
    // Get / Set Methods

    /**
     * @return Returns the archiveServer.
     */
    public ArchiveServer getArchiveServer() {
        return archiveServer;
    }

    /**
     * @param archiveServer The archiveServer to set.
     */
    public void setArchiveServer(ArchiveServer archiveServer) {
        this.archiveServer = archiveServer;
    }

    /**
     * @return Returns the days.
     */
    public List<TransferScheduleDay> getDays() {
        // Returns the stored list itself, not a copy. It is null until set.
        return days;
    }

    /**
     * @param days The days to set.
     */
    public void setDays(List<TransferScheduleDay> days) {
        // Only this side of the link changes. Each TransferScheduleDay keeps its own schedule
        // reference, which this call does not set.
        this.days = days;
    }

}
