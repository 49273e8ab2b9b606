/*
 * A schedule type with no added behaviour; both constructors hand the interval and optional start
 * time straight to SimpleSynchronizerSchedule.
 */
package com.fenmeto.everymail.journal.web.synchronize.schedule;

import java.util.Date;

public class JournalSynchronizerSchedule extends SimpleSynchronizerSchedule {

    public JournalSynchronizerSchedule(long interval) {
        super(interval);
    }

    public JournalSynchronizerSchedule(long synchronizeInterval, Date startTime) {
        super( synchronizeInterval, startTime );
    }

}
