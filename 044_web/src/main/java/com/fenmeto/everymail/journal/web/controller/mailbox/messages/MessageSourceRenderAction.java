/*
 * Streams the raw source of an archived message to the response as plain text, optionally as an
 * .eml attachment. Imported messages are read from their local file. Others are fetched from the
 * live mail server, using credentials from a bean saved in the session, else from the journal
 * account in maintenance mode when the form has no username, else from the submitted form; with
 * none of these, the request goes to the fail view to ask for them. A successful write returns
 * null because the response is already filled. Any error drops the saved credentials and forwards
 * to the denied view, carrying the values needed to retry.
 */
package com.fenmeto.everymail.journal.web.controller.mailbox.messages;

import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.error.ExchangeSyncException;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.adapter.MailStore;
import com.fenmeto.everymail.journal.web.bean.MessageSourceAuthBean;
import com.fenmeto.everymail.journal.web.bean.status.MaintenanceModeStatus;
import com.fenmeto.everymail.journal.web.controller.AuthenticatedAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DomainAuthenticator;
import com.fenmeto.everymail.journal.web.domain.Message;
import com.fenmeto.everymail.journal.web.form.MessageSourceForm;
import com.fenmeto.everymail.journal.web.interfaces.IMailStoreAuthenticator;
import com.fenmeto.everymail.journal.web.model.MessageService;
import com.fenmeto.io.StreamPipe;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

/**
 * This renders the raw mail message content from the store.
 *
 */
public class MessageSourceRenderAction extends AuthenticatedAction {

  public MessageSourceRenderAction() {
    super();
  }

  @Override
  public ActionForward executeSecure(Session session, Admin admin, ActionMapping mapping,
      ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
    MessageSourceForm mForm = (MessageSourceForm) form;
    assert mForm != null;
    MessageService messageService = ServiceLocator.locate(MessageService.class);
    String messageId = request.getParameter("messageId");
    if (isEmpty(messageId)) {
      // fall back to the plain id parameter
      messageId = request.getParameter("id");
    }
    // These asserts take effect only when assertions are enabled. Otherwise a missing id fails in
    // Integer.parseInt outside the try below, and a null message fails at its first use.
    assert messageId != null;
    Message message = messageService.load(session, Integer.parseInt(messageId), Message.class);
    assert message != null;
    String strDownload = request.getParameter("d");
    // The d parameter takes precedence over the form's download value. Boolean.parseBoolean turns
    // downloading on only for "true", in any letter case.
    if (isEmpty(strDownload)) {
      strDownload = mForm.getDownload();
    }
    boolean download = strDownload == null ? false : Boolean.parseBoolean(strDownload);
    String strSavePassword = request.getParameter("savePassword");
    // A savePassword parameter counts only when it is exactly "on", the value a checked HTML
    // checkbox sends by default; when absent, the form's flag is used.
    boolean savePassword = isEmpty(strSavePassword) ? mForm.isSavePassword() : strSavePassword
        .equals("on");
    try {
      if (message.isImported()) {
        // Pull from file system
        writeMessageLocal(response, message, download);
        // The message has already been written to the response, so no forward is returned.
        return null;
      }
      MessageSourceAuthBean authBean = (MessageSourceAuthBean) request.getSession().getAttribute(
          "fenmeto.message.source.auth");
      String username = null;
      String password = null;
      boolean expert = MaintenanceModeStatus.getInstance().isMaintenanceModeActive();
      // in maintenance mode, fall back to the journal account credentials
      if (isEmpty(mForm.getMailServerUsername()) && authBean == null && expert) {
        DomainAuthenticator journalAuthenticator = message.getMailbox().getMailServer()
            .getJournalAuthenticator();
        // These maintenance-mode credentials go into the session only through the savePassword
        // step below, after a successful write.
        authBean = new MessageSourceAuthBean();
        authBean.setUsername(journalAuthenticator.getUsername());
        authBean.setPassword(journalAuthenticator.getPassword());
      }
      if (authBean == null) {
        // With no saved credentials, no maintenance fallback and an empty form, messageId and d
        // are kept as request attributes for the fail view.
        if (isEmpty(mForm.getMailServerUsername())) {
          // Ask for credentials
          request.setAttribute("messageId", messageId);
          request.setAttribute("d", String.valueOf(download));
          return mapping.findForward("fenmeto.forward.fail");
        }
        username = mForm.getMailServerUsername();
        password = mForm.getMailServerPassword();
        // messageId is replaced by the form's value and later used only by the error forward.
        // download was already computed above, so reassigning strDownload does not change this
        // request.
        messageId = mForm.getMessageId();
        strDownload = mForm.getDownload();
        authBean = new MessageSourceAuthBean();
        authBean.setUsername(username);
        authBean.setPassword(password);
      } else {
        // Saved session credentials take precedence over anything typed in the form.
        username = authBean.getUsername();
        password = authBean.getPassword();
      }
      // Pull from live server
      MailStore store = new MailStore(message.getMailbox().getMailServer(), session);
      IMailStoreAuthenticator auth = store.getAdapter().getAuthenticator(
          message.getMailbox().getMailServer(), username, password);
      writeMessage(response, store, message, auth, download);
      // Credentials are saved only when writeMessage returns normally, so a login that throws is
      // not remembered.
      if (savePassword) {
        request.getSession().setAttribute("fenmeto.message.source.auth", authBean);
      }
    } catch (Exception e) {
      ErrorHandler.handleWarning(e, "Error accessing message data");
      request.getSession().removeAttribute("fenmeto.message.source.auth");
      request.setAttribute("messageId", messageId);
      request.setAttribute("d", String.valueOf(download));
      request.setAttribute("savePassword", String.valueOf(savePassword));
      return mapping.findForward("fenmeto.forward.mailbox.denied");
    }
    return null;
  }

  private void writeMessage(HttpServletResponse response, MailStore store, Message message,
      IMailStoreAuthenticator auth, boolean download) throws ExchangeSyncException {
    // The adapter is connected with the authenticator first; the item stream is then read from it
    // by the message's remote path.
    store.connect(auth);
    InputStream in = null;
    try {
      in = store.getAdapter().getItemStream(message.getRemotePath());
      pipeMessage(response, in, message, download);
    } catch (Exception e) {
      // The message id and remote path are logged, and the exception is rethrown unchecked so the
      // catch in executeSecure forwards to the denied view.
      ErrorHandler.handleWarning(e,
          new StringBuilder("Error while accessing message ID [").append(message.getIdAsString())
              .append("] with remote path of [").append(message.getRemotePath()).append("]")
              .toString());
      throw new RuntimeException(e);
    } finally {
      // The stream is closed and the store disconnected whether piping succeeded or not; an error
      // while closing is only logged.
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignore) {
          ErrorHandler.handleWarning(ignore, "Error closing message stream");
        }
      }
      if (store != null) {
        store.disconnect();
      }
    }
  }

  private void writeMessageLocal(HttpServletResponse response, Message message, boolean download)
      throws ExchangeSyncException {
    InputStream in = null;
    try {
      in = new FileInputStream(message.getLocalPath());
      pipeMessage(response, in, message, download);
    } catch (Exception e) {
      ErrorHandler.handleWarning(e, "Error while accessing message data");
      throw new RuntimeException(e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignore) {
          ErrorHandler.handleWarning(ignore, "Error closing message stream");
        }
      }
    }
  }

  /**
   * Sets a text/plain content type and, when download is true, an attachment header naming the
   * file Message_<id>.eml, for example Message_42.eml for id 42, then copies the stream to the
   * response output. Errors here are logged and not rethrown, so callers go on as if the write had
   * succeeded.
   */
  private void pipeMessage(HttpServletResponse response, InputStream in, Message message,
      boolean download) {
    try {
      // Headers are set before any bytes are piped, because they cannot change once the response
      // body has started.
      response.setContentType("text/plain");
      if (download) {
        response.setHeader("Content-Disposition", new StringBuilder("attachment;filename=\"")
            .append("Message_").append(message.getIdAsString()).append(".eml\"").toString());
      }
      StreamPipe.pipe(in, response.getOutputStream());
    } catch (Exception e) {
      ErrorHandler.handleWarning(e, "Error while accessing message data");
    }
  }
}
