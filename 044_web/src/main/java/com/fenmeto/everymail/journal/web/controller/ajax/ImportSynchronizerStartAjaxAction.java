/*
 * Ties the start action to the import synchronizer: getSyncronizerClass names ImportSynchronizer,
 * and updateStatus copies that synchronizer's current status text from the Synchronizers registry
 * into the given settings as the import sync status.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.ImportSynchronizer;

public class ImportSynchronizerStartAjaxAction extends StartSynchronizerAjaxAction {

    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.StartSynchronizerAjaxAction#getSyncronizerClass()
     */
    @Override
    public Class<? extends ISynchronizer> getSyncronizerClass() {
        // The bounded return type limits this action to ISynchronizer classes, while the pause and
        // wake actions return Class<?>.
        return ImportSynchronizer.class;
    }
    
    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.StartSynchronizerAjaxAction#updateStatus(com.fenmeto.everymail.journal.web.domain.GlobalSettings)
     */
    @Override
    public void updateStatus( GlobalSettings settings )
    {
    	// The status goes through getSyncronizerClass, so the text that is stored always belongs
    	// to the synchronizer this action names.
    	settings.setImportSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( getSyncronizerClass() ) );	
    }
}
