package com.fenmeto.everymail.journal.web.interfaces;

import java.util.Collection;

/**
 * Supplies tasks and a schedule; init prepares it, isInitialised reports that, refresh reloads,
 * and generic verifyTasks returns the caller's own collection type.
 */
public interface ISynchronizerFactory
{
    public void init() throws Exception;
    public void refresh() throws Exception;
    public Collection<ISynchronizerTask> getTasks() throws Exception;    
    public <T extends Collection<ISynchronizerTask>> T verifyTasks(T tasks) throws Exception;
    public ISynchronizerSchedule getSchedule();
    public boolean isInitialised();
}
