/*
 * Binds the inherited start action to ContactSynchronizer, with the class typed as an
 * ISynchronizer. It also copies that synchronizer's current status from the Synchronizers registry
 * into the contact sync status of the given settings.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.domain.GlobalSettings;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.ContactSynchronizer;

public class ContactSynchronizerStartAjaxAction
    extends StartSynchronizerAjaxAction
{

  public Class<? extends ISynchronizer> getSyncronizerClass()
  {
    return ContactSynchronizer.class;
  }

  public void updateStatus(GlobalSettings settings)
  {
    settings.setContactSyncStatus(Synchronizers.getInstance().getSynchronizerStatus(getSyncronizerClass()));
  }
}
