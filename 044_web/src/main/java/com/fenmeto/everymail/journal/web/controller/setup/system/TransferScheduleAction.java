/*
 * Builds the transfer schedule page. It loads the archive server record, creating a default when
 * none is stored, turns its schedule into display beans and loads all transfer rates. It then
 * publishes four request attributes: the schedule beans, the rates, a fixed list of outbound rate
 * choices and the highest rate divided by 1000.
 */
package com.fenmeto.everymail.journal.web.controller.setup.system;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.bean.TransferScheduleBean;
import com.fenmeto.everymail.journal.web.controller.TransactionAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ArchiveServer;
import com.fenmeto.everymail.journal.web.domain.TransferRate;
import com.fenmeto.everymail.journal.web.model.ArchiveServerService;
import com.fenmeto.everymail.journal.web.model.TransferService;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * Transfer Schedule Page.
 */
public class TransferScheduleAction extends TransactionAction {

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

    List<TransferScheduleBean> beans = transferService.createScheduleBeans(
        server.getTransferSchedule(), 5);

    List<TransferRate> rates = transferService.listAllRates(session);

    // The outbound choices are fixed powers of two from 64 to 8192, doubling at each step, and do
    // not depend on stored data.
    List<Integer> outboundRates = new LinkedList<Integer>();
    outboundRates.add(64);
    outboundRates.add(128);
    outboundRates.add(256);
    outboundRates.add(512);
    outboundRates.add(1024);
    outboundRates.add(2048);
    outboundRates.add(4096);
    outboundRates.add(8192);
    request.setAttribute("fenmeto.transfer.outbound.rate.list", outboundRates);

    // find the highest rate and replace negative rates with a default
    long bitrate = 0;
    // The maximum is read from each rate before a negative value is replaced, so replaced rates do
    // not count toward it; with rates 256000, -1 and 1024000 the maximum is 1024000 and the -1
    // becomes 512000.
    for (TransferRate rate : rates) {
      if (rate.getBitRate() > bitrate)
        bitrate = rate.getBitRate();
      if (rate.getBitRate() < 0) {
        rate.setBitRate(512000);
      }
    }

    request.setAttribute("fenmeto.transfer.schedule.list", beans);
    request.setAttribute("fenmeto.transfer.rate.list", rates);
    // Long division drops the remainder: 1024000 becomes 1024 and 1500 becomes 1, and with no
    // rates the value is 0.
    request.setAttribute("fenmeto.transfer.maxrate", (bitrate / 1000));

    return mapping.findForward("fenmeto.forward.success");
  }

}
