<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Mailboxes</h2>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_menu.jspf" %>
<c:set var="boxes" value="${requestScope['fenmeto.mailbox.list']}"/>
<c:if test="${empty boxes}"><p>No mailboxes.</p></c:if>
<c:if test="${not empty boxes}"><%@ include file="/WEB-INF/jsp/mailbox/mailbox_rows.jspf" %></c:if>
<%-- MailboxUpdateAction: the ticked directory mailboxes are enabled, the other directory mailboxes disabled. --%>
<form action="mailbox.update.syn" method="post">
<h3>Mailboxes from the directory</h3>
<c:forEach var="box" items="${boxes}"><c:if test="${not empty box.ldapServer}">
	<input type="checkbox" name="id" value="${box.id}" ${box.sync ? 'checked="checked"' : ''}/> <c:out value="${box.emailAddress}"/><br/>
</c:if></c:forEach>
<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
