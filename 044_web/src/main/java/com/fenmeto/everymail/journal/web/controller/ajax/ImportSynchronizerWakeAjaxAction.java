/*
 * Ties the wake action to the import synchronizer: getSyncronizerClass names ImportSynchronizer,
 * and updateStatus writes that synchronizer's current status text into the given settings as the
 * import sync status.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.ImportSynchronizer;

public class ImportSynchronizerWakeAjaxAction extends WakeSynchronizerAjaxAction {

    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.WakeSynchronizerAjaxAction#getSyncronizerClass()
     */
    @Override
    public Class<?> getSyncronizerClass() {
        return ImportSynchronizer.class;
    }
    
    /*
     * (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.ajax.WakeSynchronizerAjaxAction#updateStatus(com.fenmeto.everymail.journal.web.domain.GlobalSettings)
     */
    @Override
    public void updateStatus( GlobalSettings settings )
    {
    	// The status is read from the Synchronizers registry through getSyncronizerClass, so both
    	// overrides always refer to the same synchronizer class.
    	settings.setImportSyncStatus( Synchronizers.getInstance().getSynchronizerStatus( getSyncronizerClass() ) );	
    }
}
