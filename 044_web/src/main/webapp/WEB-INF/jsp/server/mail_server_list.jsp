<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- The "list" view of MailServerDetailAction (/mail.server.detail): several Exchange servers, pick one. --%>
<h2>Choose a mail server</h2>
<ul>
	<c:forEach var="s" items="${requestScope['fenmeto.journal.server.list']}">
		<li><a href="mail.server.detail.syn?id=${s.id}"><c:out value="${s.name}"/></a> (<c:out value="${s.host}"/>)</li>
	</c:forEach>
</ul>
<p><a href="mail.server.detail.syn?new=true">New mail server</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
