<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerDomainSaveAction (/mail.server.domain.save): req journal.server with its saved domains. --%>
<c:set var="server" value="${requestScope['fenmeto.journal.server']}"/>
<h2>E-mail domains saved</h2>
<p class="info">Domains of <c:out value="${server.name}"/>:</p>
<ul>
	<c:forEach var="d" items="${server.domains}">
		<li><c:out value="${d.domain}"/><c:if test="${d.selected}"> (archived)</c:if></li>
	</c:forEach>
</ul>
<p><a href="mail.server.journal.syn">Journal mailbox</a> | <a href="server.home.syn">Servers</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
