<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of JournalingSaveAction (/journaling.save): what the session form frmJournaling saved. --%>
<c:set var="f" value="${sessionScope.frmJournaling}"/>
<h2>Journaling saved</h2>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Server id</th><th>Journal mailbox id</th><th>Active</th><th>Envelope journaling</th><th>Delete archived</th><th>Internal only</th></tr>
	<c:forEach var="id" items="${f.serverIds}" varStatus="i">
	<tr><td>${id}</td><td><c:out value="${f.journal[i.index]}"/></td><td>${f.actives[i.index]}</td><td>${f.envelopes[i.index]}</td>
		<td>${f.purges[i.index]}</td><td>${f.internalOnlys[i.index]}</td></tr>
	</c:forEach>
</table>
<p><a href="journaling.home.syn">Journaling</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
