/*
 * Builds one XML snapshot, rooted at data, of five synchronizers and the mailbox counts for a
 * status page to poll. For each of ldap, mail, journal, contact and import, it writes a status,
 * the Base64 form of the current message, an error flag and a schedule message. The elements are
 * grouped by kind rather than by synchronizer. Five mailbox counts from MailboxService follow.
 * isDOMResponse marks the reply as a document rather than plain text.
 */
package com.fenmeto.everymail.journal.web.controller.ajax;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.interfaces.ISynchronizer;
import com.fenmeto.everymail.journal.web.model.MailboxService;
import com.fenmeto.everymail.journal.web.model.SynchronizerService;
import com.fenmeto.everymail.journal.web.model.Synchronizers;
import com.fenmeto.everymail.journal.web.synchronize.ContactSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.ImportSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.JournalSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.LdapSynchronizer;
import com.fenmeto.everymail.journal.web.synchronize.MailSynchronizer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

import java.util.Base64;

public class StatusAjaxAction extends AuthenticatedAjaxAction {
	static DateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy h:mm:ss a");
	/**
	 * MIME Base64 breaks its output into 76-character lines separated by CRLF. Encoding keeps
	 * free-text messages from breaking the XML, and the client must decode them.
	 */
	Base64.Encoder encoder = Base64.getMimeEncoder();

	public StatusAjaxAction() {
	}

	public String handleAjax(Session session,Admin currentUser,ActionMapping mapping,ActionForm formx,HttpServletRequest request,HttpServletResponse response) throws Throwable {
		MailboxService mailboxService = ServiceLocator.locate(MailboxService.class);
		StringBuffer xml = new StringBuffer();
		xml.append("<data>");
		// Each synchronizer is looked up once and reused for all four kinds of element; the status
		// comes from the registry, and the rest comes from the synchronizer itself.
		ISynchronizer ldap = Synchronizers.getInstance().getSynchronizer(LdapSynchronizer.class);
		ISynchronizer mail = Synchronizers.getInstance().getSynchronizer(MailSynchronizer.class);
		ISynchronizer journal = Synchronizers.getInstance().getSynchronizer(JournalSynchronizer.class);
		ISynchronizer contact = Synchronizers.getInstance().getSynchronizer(ContactSynchronizer.class);
		ISynchronizer importer = Synchronizers.getInstance().getSynchronizer(ImportSynchronizer.class);
		xml.append("<synchronizer-ldap>");
		xml.append(Synchronizers.getInstance().getSynchronizerStatus(ldap));
		xml.append("</synchronizer-ldap>");
		xml.append("<synchronizer-mail>");
		xml.append(Synchronizers.getInstance().getSynchronizerStatus(mail));
		xml.append("</synchronizer-mail>");
		xml.append("<synchronizer-journal>");
		xml.append(Synchronizers.getInstance().getSynchronizerStatus(journal));
		xml.append("</synchronizer-journal>");
		xml.append("<synchronizer-contact>");
		xml.append(Synchronizers.getInstance().getSynchronizerStatus(contact));
		xml.append("</synchronizer-contact>");
		xml.append("<synchronizer-import>");
		xml.append(Synchronizers.getInstance().getSynchronizerStatus(importer));
		xml.append("</synchronizer-import>");
		xml.append("<synchronizer-ldap-message>");
		// getBytes uses the platform's default charset, and the decoding side must use the same
		// one to read non-ASCII text correctly.
		xml.append(encoder.encodeToString(ldap.getCurrentMessage().getBytes()));
		xml.append("</synchronizer-ldap-message>");
		xml.append("<synchronizer-mail-message>");
		xml.append(encoder.encodeToString(mail.getCurrentMessage().getBytes()));
		xml.append("</synchronizer-mail-message>");
		xml.append("<synchronizer-journal-message>");
		xml.append(encoder.encodeToString(journal.getCurrentMessage().getBytes()));
		xml.append("</synchronizer-journal-message>");
		xml.append("<synchronizer-contact-message>");
		xml.append(encoder.encodeToString(contact.getCurrentMessage().getBytes()));
		xml.append("</synchronizer-contact-message>");
		xml.append("<synchronizer-import-message>");
		xml.append(encoder.encodeToString(importer.getCurrentMessage().getBytes()));
		xml.append("</synchronizer-import-message>");
		xml.append("<synchronizer-ldap-error>");
		// Booleans are appended as the text true or false.
		xml.append(ldap.hasErrors());
		xml.append("</synchronizer-ldap-error>");
		xml.append("<synchronizer-mail-error>");
		xml.append(mail.hasErrors());
		xml.append("</synchronizer-mail-error>");
		xml.append("<synchronizer-journal-error>");
		xml.append(journal.hasErrors());
		xml.append("</synchronizer-journal-error>");
		xml.append("<synchronizer-contact-error>");
		xml.append(contact.hasErrors());
		xml.append("</synchronizer-contact-error>");
		xml.append("<synchronizer-import-error>");
		xml.append(importer.hasErrors());
		xml.append("</synchronizer-import-error>");
		// One timestamp serves all five schedule messages, so they all describe the same moment.
		Date now = new Date();
		SynchronizerService synchronizerService = ServiceLocator.locate(SynchronizerService.class);
		xml.append("<synchronizer-ldap-schedule>");
		xml.append(synchronizerService.getSynchronizerScheduleMessage(ldap,now));
		xml.append("</synchronizer-ldap-schedule>");
		xml.append("<synchronizer-mail-schedule>");
		xml.append(synchronizerService.getSynchronizerScheduleMessage(mail,now));
		xml.append("</synchronizer-mail-schedule>");
		xml.append("<synchronizer-journal-schedule>");
		xml.append(synchronizerService.getSynchronizerScheduleMessage(journal,now));
		xml.append("</synchronizer-journal-schedule>");
		xml.append("<synchronizer-contact-schedule>");
		xml.append(synchronizerService.getSynchronizerScheduleMessage(contact,now));
		xml.append("</synchronizer-contact-schedule>");
		xml.append("<synchronizer-import-schedule>");
		xml.append(synchronizerService.getSynchronizerScheduleMessage(importer,now));
		xml.append("</synchronizer-import-schedule>");
		// Five separate count queries run on the same session. total and all differ only in the
		// ExJournal form, and active, archived and indexed pass true to the ExJournal variants.
		long total = mailboxService.getMailboxCountExJournal(session);
		long all = mailboxService.getMailboxCount(session);
		long active = mailboxService.getMailboxCountExJournal(session,true);
		long archived = mailboxService.getArchivedMailboxCountExJournal(session,true);
		long indexed = mailboxService.getIndexedMailboxCountExJournal(session,true);
		// Counts are written in a different order from the queries (all, active, total, archived,
		// indexed); the client finds them by tag, not by position.
		xml.append("<mailbox-all>");
		xml.append(all);
		xml.append("</mailbox-all>");
		xml.append("<mailbox-active>");
		xml.append(active);
		xml.append("</mailbox-active>");
		xml.append("<mailbox-total>");
		xml.append(total);
		xml.append("</mailbox-total>");
		xml.append("<mailbox-archived>");
		xml.append(archived);
		xml.append("</mailbox-archived>");
		xml.append("<mailbox-indexed>");
		xml.append(indexed);
		xml.append("</mailbox-indexed>");
		xml.append("</data>");
		return xml.toString();
	}

	/**
	 * True tells the base class to treat the returned string as an XML document.
	 */
	public boolean isDOMResponse() {
		return true;
	}
}
