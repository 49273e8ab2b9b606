<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="display" uri="http://displaytag.sf.net" %>
<h2>Mailboxes (enabled)</h2>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_menu.jspf" %>
<p>${requestScope['fenmeto.mailbox.list.size']} enabled mailboxes.</p>
<display:table id="mailbox" name="${requestScope['fenmeto.mailbox.list']}" partialList="true"
		size="${requestScope['fenmeto.mailbox.list.size']}" pagesize="${requestScope['fenmeto.mailbox.list.max']}"
		requestURI="mailbox.list.enabled.syn">
	<display:column title="Name"><a href="mailbox.edit.syn?id=${mailbox.id}"><c:out value="${mailbox.name}"/></a></display:column>
	<display:column title="Address"><c:out value="${mailbox.emailAddress}"/></display:column>
	<display:column title="Domain"><c:out value="${mailbox.domain}"/></display:column>
	<display:column>
		<a href="list.messages.syn?mailboxId=${mailbox.id}">Messages</a>
		<a href="mailbox.disable.syn?id=${mailbox.id}">Disable</a>
		<a href="mailbox.delete.syn?id=${mailbox.id}">Delete</a>
	</display:column>
</display:table>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
