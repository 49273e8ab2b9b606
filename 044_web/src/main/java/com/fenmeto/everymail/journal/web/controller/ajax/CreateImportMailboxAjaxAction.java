/*
 * Finds or creates the mailbox for an address being imported, sets it to sync and returns its id
 * and address as XML. handleAjax creates or updates the mailbox and leaves it in a request
 * attribute. doPostCommit then reads that attribute and activates the mailbox if it has not been
 * transferred.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.ImportSource;
import com.fenmeto.everymail.journal.web.domain.Mailbox;
import com.fenmeto.everymail.journal.web.model.DBService;
import com.fenmeto.everymail.journal.web.model.ImportService;
import com.fenmeto.everymail.journal.web.model.MailboxService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

public class CreateImportMailboxAjaxAction
    extends AuthenticatedAjaxAction
{

  public String handleAjax(Session session, Admin admin, ActionMapping mapping, ActionForm form,
                           HttpServletRequest request, HttpServletResponse response)
      throws Throwable
  {
    String address = request.getParameter("address");
    String id = request.getParameter("id");

    StringBuffer strBuf = new StringBuffer();
    strBuf.append("<mailbox>");

    // With no address, nothing is looked up or stored, the reply is an empty
    // "<mailbox></mailbox>", and doPostCommit finds no attribute.
    if (!isEmpty(address))
    {
      MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
      ImportService importService = ServiceLocator.locate(ImportService.class);
      Mailbox mailbox = mailboxService.loadByAddress(session, address);
      ImportSource source = null;
      // The import source is loaded only when an id is supplied; otherwise it stays null.
      if (!isEmpty(id))
      {
        source = importService.load(id, session);
      }
      if (mailbox == null)
      {
        // A new mailbox uses the address for every name, user and path field, and records the
        // import source, which may be null.
        mailbox = new Mailbox();
        mailbox.setImported(true);
        mailbox.setImportSource(source);
        mailbox.setMailbox(address);
        mailbox.setMailboxAccessPath(address);
        mailbox.setName(address);
        mailbox.setUserID(address);
        mailbox.setUsername(address);
        mailbox.setSync(true);
        DBService.save(session, mailbox);
        strBuf.append("<id>");
        strBuf.append(mailbox.getIdAsString());
        strBuf.append("</id>");
        strBuf.append("<address>");
        strBuf.append(StringEscapeUtils.escapeXml(mailbox.getEmailAddress()));
        strBuf.append("</address>");
      }
      else
      {
        // An existing mailbox keeps any import source it already has. A source is attached only
        // when the mailbox is imported, has none yet, and the id resolved to a source.
        if (mailbox.isImported() && mailbox.getImportSource() == null &&
            source != null)
        {
          mailbox.setImportSource(source);
        }
        mailbox.setSync(true);
        strBuf.append("<id>");
        strBuf.append(mailbox.getIdAsString());
        strBuf.append("</id>");
        strBuf.append("<address>");
        strBuf.append(StringEscapeUtils.escapeXml(mailbox.getEmailAddress()));
        strBuf.append("</address>");
      }
      // This attribute hands the mailbox to doPostCommit, which receives the same request.
      request.setAttribute("fenmeto.mailbox", mailbox);
    }

    strBuf.append("</mailbox>");
    return strBuf.toString();
  }

  public boolean isTransaction()
  {
    return true;
  }

  public boolean isDOMResponse()
  {
    return true;
  }

  protected void doPostCommit(Session session, Admin admin, ActionMapping mapping, ActionForm form,
                              HttpServletRequest request, HttpServletResponse response)
      throws Exception
  {
    MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
    Mailbox mailbox = (Mailbox) request.getAttribute("fenmeto.mailbox");
    // Null here covers requests that had no address, since the attribute is set only when one was
    // given.
    if (mailbox != null && !mailbox.isTransferred())
    {
      mailboxService.activateMailbox(session, admin, mailbox, false, true);
    }
  }
}
