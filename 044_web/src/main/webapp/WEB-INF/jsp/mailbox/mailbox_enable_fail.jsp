<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Mailboxes</h2>
<p class="error">The mailbox could not be enabled.</p>
<p><a href="mailbox.list.syn">Mailboxes</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
