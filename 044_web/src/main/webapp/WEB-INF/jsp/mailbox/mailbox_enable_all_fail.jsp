<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Mailboxes</h2>
<p class="error">The mailbox could not all be enabled: the mailbox limit of the licence is reached.</p>
<p><a href="mailbox.list.syn">Mailboxes</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
