/*
 * Saves the transfer schedule page. It loads the archive server record, creating a default when
 * none is stored, and updates each editable rate from request parameters. It then points each
 * schedule hour at the rate whose id was posted for it, resolving ids through a map of rates, and
 * the doPostCommit override flags the request as saved.
 */
package com.fenmeto.everymail.journal.web.controller.setup.system;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.TransferRate;
import com.fenmeto.everymail.journal.web.domain.TransferSchedule;
import com.fenmeto.everymail.journal.web.domain.TransferScheduleDay;
import com.fenmeto.everymail.journal.web.domain.TransferScheduleHour;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.TransferService;
import com.fenmeto.util.EmptyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Transfer Schedule Save Action
 */
public class TransferScheduleSaveAction extends TransactionAction {

  @Override
  public ActionForward executeACID(
      Session session, Admin admin, ActionMapping mapping, ActionForm form,
      HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    ArchiveServerService archiveServerService = ServiceLocator.locate(ArchiveServerService.class);
    TransferService transferService = ServiceLocator.locate(TransferService.class);

    // get archive server object
    ArchiveServer server = null;
    server = archiveServerService.loadArchiveServer(session);
    if (server == null) {
      server = archiveServerService.createDefaultServer(session);
    }
    if (server != null) {
      TransferSchedule schedule = server.getTransferSchedule();
      List<TransferScheduleDay> days = schedule.getDays();
      List<TransferScheduleHour> hours = null;

      String key = null;
      String value = null;

      // update rates from request (the first rate is not editable)
      Map<String, TransferRate> rateMap = new HashMap<String, TransferRate>();
      List<TransferRate> rates = transferService.listAllRates(session);
      // The counter ties each rate to a parameter by list position: the first rate is skipped, the
      // second reads rate1, the third rate2, and so on.
      int rateCount = 0;
      for (TransferRate r : rates) {
        if (rateCount > 0) {
          // The posted value is multiplied by 1000, so rate1=300 stores 300000; Long.parseLong
          // throws NumberFormatException for an absent or non-numeric parameter, and that
          // exception leaves this method.
          r.setBitRate(Long.parseLong(request.getParameter("rate" + rateCount)) * 1000);
        }
        // Every rate, the uneditable first one included, goes into the map so an hour can still be
        // assigned to it.
        rateMap.put(r.getIdAsString(), r);
        rateCount++;
      }

      if (!EmptyUtil.isEmpty(days)) {
        for (TransferScheduleDay day : days) {
          hours = day.getHours();
          if (!EmptyUtil.isEmpty(hours)) {
            for (TransferScheduleHour hour : hours) {
              // Each hour's parameter is named h, the day, a dash and the hour, so day 2 hour 14
              // reads h2-14.
              key = new StringBuilder("h").append(day.getDay()).append("-").append(hour.getHour()).toString();
              value = request.getParameter(key);
              // An hour whose parameter is judged empty keeps its current rate.
              if (!isEmpty(value)) {
                hour.setRate(rateMap.get(value));
              }
            }
          }
        }
      }

    }

    return mapping.findForward("fenmeto.forward.success");
  }

  @Override
  protected void doPostCommit(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request,
      HttpServletResponse response) throws Exception {

    super.doPostCommit(session, admin, mapping, form, request, response);

    // Set only after the superclass hook returns, so the flag is absent when that call throws.
    request.setAttribute("fenmeto.saved", "true");
  }

}
