/*
 * A separate schedule type that adds nothing to SimpleSynchronizerSchedule; its constructors
 * forward the interval and optional start time unchanged to the parent.
 */
package com.fenmeto.everymail.journal.web.synchronize.schedule;

import java.util.Date;

public class ImportSynchronizerSchedule extends SimpleSynchronizerSchedule {

    /**
     * @param synchronizeInterval
     * @param startTime
     */
    public ImportSynchronizerSchedule(long synchronizeInterval, Date startTime) {
        super(synchronizeInterval, startTime);
    }

    /**
     * @param synchronizeInterval
     */
    public ImportSynchronizerSchedule(long synchronizeInterval) {
        super(synchronizeInterval);
    }

}
