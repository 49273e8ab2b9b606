/*
 * A distinct schedule type with no behaviour of its own; both constructors pass the interval, and
 * optionally the start time, to SimpleSynchronizerSchedule.
 */
package com.fenmeto.everymail.journal.web.synchronize.schedule;

import java.util.Date;

public class ContactSynchronizerSchedule extends SimpleSynchronizerSchedule {

    public ContactSynchronizerSchedule(long synchronizeInterval, Date startTime) {
        super(synchronizeInterval, startTime);
    }
    
    public ContactSynchronizerSchedule(long synchronizeInterval) {
        super(synchronizeInterval);
    }

}
