/*
 * Lifecycle contract for a process started with command-line arguments, with stop, restart, a
 * win32() check and started/stopped state queries.
 */
package com.fenmeto.everymail.journal.interfaces;

public interface IProcess {
	String KEY = "iprocess";
	
    void start(String[] args) throws Exception;
    void stop() throws Exception;
    void restart() throws Exception;
    
    boolean win32();

    String[] getArgs();
    
    boolean isStarted();
    boolean isStopped();
}
