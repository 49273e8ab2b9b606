<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerDetailSaveAction (/mail.server.detail.save): sess journal.server.id holds the saved server. --%>
<h2>Mail server saved</h2>
<c:set var="id" value="${sessionScope['fenmeto.journal.server.id']}"/>
<p class="info">Saved <c:out value="${requestScope.frmMailServer.name}"/>.</p>
<ul>
	<li><a href="mail.server.domain.syn?id=${id}">E-mail domains</a></li>
	<li><a href="mail.server.journal.syn">Journal mailbox</a></li>
	<li><a href="ldap.server.syn">Directory server</a></li>
	<li><a href="synchronize.now.syn">Synchronize now</a></li>
</ul>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
