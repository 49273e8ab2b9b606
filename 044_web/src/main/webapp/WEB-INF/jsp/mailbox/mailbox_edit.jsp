<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- Answer of MailboxSaveAction when the mailbox is not saved: the mailbox limit (fail) or an address in use (duplicate.mailbox). --%>
<h2>Mailbox not saved</h2>
<c:choose>
	<c:when test="${not empty requestScope['fenmeto.mailbox']}">
		<p class="error">The address is already used by mailbox
		<a href="mailbox.edit.syn?id=${requestScope['fenmeto.mailbox'].id}"><c:out value="${requestScope['fenmeto.mailbox'].emailAddress}"/></a>.</p>
	</c:when>
	<c:when test="${not empty requestScope['fenmeto.mailbox.list']}">
		<p class="error">An alias is already used by:
		<c:forEach var="b" items="${requestScope['fenmeto.mailbox.list']}"><a href="mailbox.edit.syn?id=${b.id}"><c:out value="${b.emailAddress}"/></a> </c:forEach></p>
	</c:when>
	<c:otherwise><p class="error">The mailbox limit of the licence is reached.</p></c:otherwise>
</c:choose>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_form.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
