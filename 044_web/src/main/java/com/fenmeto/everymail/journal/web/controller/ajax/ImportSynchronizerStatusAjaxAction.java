package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.synchronize.ImportSynchronizer;

/**
 * Gets the current status of the Import Synchronizer.
 *
 */
public class ImportSynchronizerStatusAjaxAction extends SynchronizerStatusAjaxAction {

    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.SynchronizerStatusAjaxAction#getSyncronizerClass()
     */
    @Override
    public Class<?> getSyncronizerClass() {
        return ImportSynchronizer.class;
    }
}
