/*
 * Points the inherited status query at ContactSynchronizer, the only thing this subclass changes.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.web.synchronize.ContactSynchronizer;

public class ContactSynchronizerStatusAjaxAction
    extends SynchronizerStatusAjaxAction
{
  public Class<?> getSyncronizerClass()
  {
    return ContactSynchronizer.class;
  }
}
