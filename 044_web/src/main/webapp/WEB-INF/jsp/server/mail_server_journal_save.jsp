<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerJournalSaveAction (/mail.server.journal.save). --%>
<h2>Journal mailbox saved</h2>
<p class="info">Journal mailbox <c:out value="${requestScope.frmMailServerJournal.journalMailbox}"/> saved.</p>
<p><a href="synchronize.now.syn">Synchronize now</a> | <a href="server.home.syn">Servers</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
