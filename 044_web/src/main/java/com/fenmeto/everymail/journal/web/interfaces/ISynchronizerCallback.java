/*
 * Hooks run at a task's start and end, given both the synchronizer and the task.
 */
package com.fenmeto.everymail.journal.web.interfaces;

public interface ISynchronizerCallback
{
    public void onTaskStart(ISynchronizer synchronizer, ISynchronizerTask synchronizerTask);
    public void onTaskEnd(ISynchronizer synchronizer, ISynchronizerTask synchronizerTask);
}
