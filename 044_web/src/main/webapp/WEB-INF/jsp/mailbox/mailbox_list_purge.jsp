<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Deleted mailboxes</h2>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_menu.jspf" %>
<c:set var="boxes" value="${requestScope['fenmeto.mailbox.list']}"/>
<c:if test="${empty boxes}"><p>No deleted mailboxes.</p></c:if>
<c:if test="${not empty boxes}">
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Name</th><th>Address</th><th></th></tr>
<c:forEach var="box" items="${boxes}">
<tr><td><c:out value="${box.name}"/></td><td><c:out value="${box.emailAddress}"/></td>
<td><a href="mailbox.restore.syn?id=${box.id}&disti=<c:out value="${requestScope.disti}"/>">Restore</a></td></tr>
</c:forEach>
</table>
<p><input type="button" value="Purge all deleted mailboxes" onclick="purge()"/> <span id="purgeState"></span></p>
</c:if>
<script type="text/javascript">
function purge() {
	if (!confirm('Purge every deleted mailbox and its messages?')) return;
	ajax('mailbox.purge.ajax.syn', null, function(answer) { show('purgeState', answer); poll(); });
}
function poll() {
	ajax('mailbox.purge.status.ajax.syn', null, function(answer) { show('purgeState', answer); });
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
