<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<c:set var="box" value="${requestScope['fenmeto.mailbox']}"/>
<h2>${empty box ? 'Add a mailbox' : 'Edit mailbox'}</h2>
<p><a href="mailbox.list.syn">Mailboxes</a></p>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_form.jspf" %>
<c:if test="${not empty box}">
<p>${box.sync ? 'Enabled' : 'Disabled'}, ${box.indexed ? 'indexed' : 'not indexed'}, ${box.archived ? 'archived' : 'not archived'}.</p>
<h3>Messages</h3>
<table border="1" cellpadding="4" cellspacing="0">
<tr><td><a href="list.messages.syn?mailboxId=${box.id}&type=all">Total</a></td><td>${requestScope['fenmeto.count.total']}</td></tr>
<tr><td>Archived</td><td>${requestScope['fenmeto.count.archived']}</td></tr>
<tr><td><a href="list.messages.syn?mailboxId=${box.id}&type=failed">Failed</a></td><td>${requestScope['fenmeto.count.failed']}</td></tr>
<tr><td><a href="list.messages.syn?mailboxId=${box.id}&type=lost">Lost</a></td><td>${requestScope['fenmeto.count.lost']}</td></tr>
<tr><td><a href="list.messages.syn?mailboxId=${box.id}&type=duplicate">Duplicate</a></td><td>${requestScope['fenmeto.count.duplicate']}</td></tr>
<tr><td><a href="list.messages.syn?mailboxId=${box.id}&type=abandoned">Abandoned</a></td><td>${requestScope['fenmeto.count.abandoned']}</td></tr>
<tr><td>Complete</td><td><fmt:formatNumber value="${requestScope['fenmeto.percentage.complete']}" type="percent"/></td></tr>
</table>
<p>
	<c:choose>
		<c:when test="${box.imported}">Imported mailbox. <a href="mailbox.convert.to.standard.syn?id=${box.id}">Convert to standard</a></c:when>
		<c:otherwise>Standard mailbox. <a href="mailbox.convert.to.imported.syn?id=${box.id}">Convert to imported</a></c:otherwise>
	</c:choose>
	| <a href="mailbox.reindex.syn?id=${box.id}">Re-index</a>
</p>
<h3>Folders</h3>
<c:if test="${empty requestScope['fenmeto.folder.list']}"><p>No folders.</p></c:if>
<ul>
<c:forEach var="folder" items="${requestScope['fenmeto.folder.list']}"><li><c:out value="${folder.displayPath}"/></li></c:forEach>
</ul>
</c:if>
<c:if test="${not empty requestScope['fenmeto.server.domain.list']}">
<p>Domains of the archive: <c:forEach var="d" items="${requestScope['fenmeto.server.domain.list']}"><c:out value="${d} "/></c:forEach></p>
</c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
