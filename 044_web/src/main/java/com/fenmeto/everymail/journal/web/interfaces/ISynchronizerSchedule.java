package com.fenmeto.everymail.journal.web.interfaces;

import java.util.Date;

/**
 * Start time and repeat interval for a synchronizer's runs.
 */
public interface ISynchronizerSchedule
{
    public long getSynchronizeInterval();
    public Date getStartTime();
}
