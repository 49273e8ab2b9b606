/*
 * A schedule type without behaviour of its own; both constructors pass the interval and optional
 * start time to SimpleSynchronizerSchedule.
 */
package com.fenmeto.everymail.journal.web.synchronize.schedule;

import java.util.Date;

public class MailSynchronizerSchedule extends SimpleSynchronizerSchedule {

    public MailSynchronizerSchedule(long synchronizeInterval) {
        super(synchronizeInterval);
    }

    public MailSynchronizerSchedule(long synchronizeInterval, Date startTime) {
        super(synchronizeInterval, startTime);
    }

}
