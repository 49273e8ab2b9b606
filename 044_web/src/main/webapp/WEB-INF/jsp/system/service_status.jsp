<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ServiceStatusAction: RUNNING, STOPPED or DISABLED for each application service. --%>
<h2>Application services</h2>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Service</th><th>Status</th></tr>
	<tr><td>Status reporter</td><td><c:out value="${requestScope['fenmeto.service.reporter.status']}"/></td></tr>
	<tr><td>Re-indexer</td><td><c:out value="${requestScope['fenmeto.service.reindexer.status']}"/></td></tr>
	<tr><td>User creation</td><td><c:out value="${requestScope['fenmeto.service.usercreate.status']}"/></td></tr>
	<tr><td>Scheduled backup</td><td><c:out value="${requestScope['fenmeto.service.backup.status']}"/></td></tr>
	<tr><td>Asynchronous creation</td><td><c:out value="${requestScope['fenmeto.service.asynccreate.status']}"/></td></tr>
	<tr><td>System messages</td><td><c:out value="${requestScope['fenmeto.service.systemmessage.status']}"/></td></tr>
</table>
<p>
	<a href="service.start.syn">Start services</a> |
	<a href="service.stop.syn">Stop services</a> |
	<a href="service.restart.syn" onclick="return confirm('Restart the whole service? The pages are unavailable until it is back.')">Restart the service</a>
</p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
