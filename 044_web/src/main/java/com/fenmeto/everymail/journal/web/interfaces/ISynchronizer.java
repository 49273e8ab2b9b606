/*
 * Worker that runs ISynchronizerTask items with start, pause, unpause, wake, nudge and finish
 * controls, status flags, run times and a current message. Tasks are added directly or supplied by
 * the ISynchronizerFactory set on it, and the callback hears each task's start and end. The string
 * constants name states such as paused, idle or error.
 */
package com.fenmeto.everymail.journal.web.interfaces;

import java.util.Collection;

public interface ISynchronizer
{
    public static final String PAUSED = "PAUSED";
    public static final String STOPPED = "STOPPED";
    public static final String SYNCHRONIZING = "SYNCHRONIZING";
    public static final String IDLE = "IDLE";
    public static final String UNKNOWN = "UNKNOWN";
    public static final String ERROR = "ERROR";
    
    public boolean isRunning();
    public boolean isPaused();
    public boolean isProcessing();
    public boolean isAlive();    
    public boolean hasErrors();
    public void pause();
    public void unpause();
    public void wake();
    public void nudge();
    public void finish();
    public void waitForFinish(long timeout);
    /**
     * Returns a long, unlike waitForFinish, so the caller gets a value back from the pause wait.
     */
    public long waitForPause(long timeout);
    public void add(ISynchronizerTask task);
    public void add(Collection<ISynchronizerTask> tasks);
    public void start();
    public void setCallback(ISynchronizerCallback synchronizerCallback);
    public void setFactory(ISynchronizerFactory synchronizerFactory);
    public ISynchronizerFactory getFactory();
    public String getCurrentMessage();
    public void setCurrentMessage(String message);
    public long getNextRunTime();
    public long getLastRunTime();
}
