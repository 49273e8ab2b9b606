package com.fenmeto.everymail.journal.service;

import com.fenmeto.everymail.journal.interfaces.IProcess;

/**
 * Contains a handle to 'the' running process
 * 
 *
 */
public final class ProcessHandle {
    
    /**
     * Null until setProcess is called. Callers such as ProcessService check for that case.
     */
    private IProcess process;    

    /**
     * Created eagerly, giving one handle per class loader.
     */
    private static final ProcessHandle instance = new ProcessHandle();
    
    public static final ProcessHandle getInstance() {
        return instance;
    }
    
    /**
     * @return the process
     */
    public IProcess getProcess() {
        return process;
    }
    
    /**
     * @param process the process to set
     */
    public void setProcess(IProcess process) {
        this.process = process;
    }
    
}
