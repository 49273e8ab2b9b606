/*
 * Takes a backup for the current version while the application services are halted. Services are
 * stopped with the value 30000. The backup is then taken for the version VersionService reports,
 * and ACK is returned once it finishes.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.model.BackupService;
import com.fenmeto.everymail.journal.web.model.ServiceService;
import com.fenmeto.everymail.journal.web.model.VersionService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class BackupAjaxAction
    extends AuthenticatedAjaxAction
{
  public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form,
                           HttpServletRequest request, HttpServletResponse response)
      throws Throwable
  {
    BackupService service = ServiceLocator.locate(BackupService.class);
    VersionService versionService = ServiceLocator.locate(VersionService.class);
    ServiceService sservice = ServiceLocator.locate(ServiceService.class);

    try
    {
      sservice.stopApplicationServices(30000);
      service.backup(versionService.getCurrentVersion(session));
    }
    finally
    {
      sservice.startApplicationServices(session);
    }
    return ACK;
  }
}
