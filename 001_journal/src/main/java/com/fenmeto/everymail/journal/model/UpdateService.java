package com.fenmeto.everymail.journal.model;

import com.fenmeto.everymail.journal.error.ServiceException;
import com.fenmeto.everymail.journal.interfaces.IService;

import java.io.File;
import java.io.FileFilter;

/**
 * This is somewhere to put code to process updates
 * 
 *
 */
public class UpdateService implements IService {
    
    /**
     * ServiceLocator.locate() creates services through this public no-argument constructor.
     */
    public UpdateService() {
        
    }
    
    public void processWebUpdates() {
        
    }
    
    /**
     * A file filter so we can pick out WAR files from a given directory
     *
     */
    private class WarFilter implements FileFilter {

        @Override
        public boolean accept(File pathname) {
            // The extension is matched case-insensitively, so "App.WAR" passes. A directory whose
            // name ends in .war passes too.
            return pathname.getName().toLowerCase().endsWith(".war");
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
