/*
 * A schedule type that only forwards its interval and optional start time to
 * SimpleSynchronizerSchedule, which holds all the state and logic.
 */
package com.fenmeto.everymail.journal.web.synchronize.schedule;

import java.util.Date;

/**
 * The task schedule 
 *
 */
public class LdapSynchronizerSchedule extends SimpleSynchronizerSchedule {

    public LdapSynchronizerSchedule(long synchronizeInterval) {
        super(synchronizeInterval);
    }

    public LdapSynchronizerSchedule(long synchronizeInterval, Date startTime) {
        super(synchronizeInterval, startTime);
    }

}
