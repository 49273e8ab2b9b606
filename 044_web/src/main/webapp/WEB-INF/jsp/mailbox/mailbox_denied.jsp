<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Mailboxes</h2>
<p class="error">The mailbox is still enabled: disable it before deleting it.</p>
<p><a href="${empty requestScope.disti ? 'mailbox.list.syn' : 'disti.list.all.syn'}">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
