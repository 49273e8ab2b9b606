/*
 * Answers questions about the process held by ProcessHandle: whether a given argument was passed
 * to it, in particular the "system" argument, and restarts it on Win32 by launching an external
 * executable. The IService init and destroy hooks are empty, so creating the service needs no
 * setup.
 */
package com.fenmeto.everymail.journal.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.IProcess;
import com.fenmeto.everymail.journal.interfaces.IService;
import com.fenmeto.everymail.journal.service.ProcessHandle;

import java.io.IOException;

/**
 * A simple service to provide some useful process functionality
 *
 *
 */
public class ProcessService implements IService {

    public static final String SYSTEM_MODE = "system";

    public static boolean isSystemMode() {
        return isProcessArgument(SYSTEM_MODE);
    }
    
    /**
     * Each argument is trimmed before an exact, case-sensitive comparison, so " system " matches
     * "system" but "SYSTEM" does not. The result is false when no process has been set or it has
     * no argument array.
     */
    public static boolean isProcessArgument(String arg) {
        IProcess process = ProcessHandle.getInstance().getProcess();
        if (process != null) {
            String[] args = process.getArgs();
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i].trim().equals(arg)) {
                        return true;
                    }
                }
            return false;
            }
        }
        return false;
    }
    
    /**
     * Restart the Journalling Service
     * @throws IOException 
     */
    public static void restartSvc() throws IOException {        
        // A process must already be set on the handle, or this call fails.
        if (ProcessHandle.getInstance().getProcess().win32()) {
            // The executable is started and not waited on, and its exit status is ignored.
            Runtime.getRuntime().exec("SvcRestart.exe");
        } else {
            throw new UnsupportedOperationException("Restart is not currently supported on non Win32 platforms");
        }
    }    

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.interfaces.IService#init()
     */
    @Override
    public void init() throws ServiceException {
        
    }

    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.interfaces.IService#destroy()
     */
    @Override
    public void destroy() throws ServiceException {
        
    }
    
    

}
