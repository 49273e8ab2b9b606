/*
 * Reuses BackupUploadAction's backup upload behaviour unchanged, but returns true from both the
 * auth and licence hooks so it can be used on the initialisation path.
 */
package com.fenmeto.everymail.journal.web.controller.init;

import com.fenmeto.everymail.journal.web.controller.system.BackupUploadAction;

public class InitialBackupUploadAction extends BackupUploadAction
{

    public InitialBackupUploadAction()
    {
    }
    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.system.BackupUploadAction#ignoreAuth()
     */
    @Override
    protected boolean ignoreAuth()
    {
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.fenmeto.everymail.journal.web.controller.system.BackupUploadAction#ignoreLicence()
     */
    @Override
    protected boolean ignoreLicence()
    {
        return true;
    }
}
