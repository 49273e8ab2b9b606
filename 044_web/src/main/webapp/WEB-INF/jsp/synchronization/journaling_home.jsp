<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of JournalingHomeAction (/journaling.home): the session form frmJournaling holds parallel arrays a
     server of req journal.server.list; every field posts its indexed name so the arrays stay in step. --%>
<c:set var="f" value="${sessionScope.frmJournaling}"/>
<h2>Journaling</h2>
<form action="journaling.save.syn" method="post">
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Mail server</th><th>Journal mailbox</th><th>Credentials</th><th>Active</th><th>Envelope journaling</th><th>Delete archived</th><th>Internal only</th><th>Domains</th></tr>
	<c:forEach var="s" items="${requestScope['fenmeto.journal.server.list']}" varStatus="i">
	<tr>
		<td><input type="hidden" name="serverIds[${i.index}]" value="${f.serverIds[i.index]}"/><c:out value="${s.name}"/></td>
		<td><select name="journal[${i.index}]">
			<option value="">(none)</option>
			<c:forEach var="m" items="${s.mailboxes}">
				<option value="${m.id}" <c:if test="${f.journal[i.index] == m.idAsString}">selected="selected"</c:if>><c:out value="${m.emailAddress}"/></option>
			</c:forEach>
		</select></td>
		<td><select name="journalAuthenticatorIds[${i.index}]">
			<option value="">(none)</option>
			<c:forEach var="a" items="${requestScope['fenmeto.authenticator.list']}">
				<option value="${a.id}" <c:if test="${f.journalAuthenticatorIds[i.index] == a.idAsString}">selected="selected"</c:if>><c:out value="${a.domain}"/>\<c:out value="${a.username}"/></option>
			</c:forEach>
		</select></td>
		<td><input type="checkbox" name="actives[${i.index}]" value="true" <c:if test="${f.actives[i.index]}">checked="checked"</c:if>/></td>
		<td><input type="checkbox" name="envelopes[${i.index}]" value="true" <c:if test="${f.envelopes[i.index]}">checked="checked"</c:if>/></td>
		<td><input type="checkbox" name="purges[${i.index}]" value="true" <c:if test="${f.purges[i.index]}">checked="checked"</c:if>/></td>
		<td><input type="checkbox" name="internalOnlys[${i.index}]" value="true" <c:if test="${f.internalOnlys[i.index]}">checked="checked"</c:if>/></td>
		<td><c:out value="${f.emailDomains[i.index]}"/></td>
	</tr>
	</c:forEach>
</table>
<p>Active directory servers: <c:forEach var="l" items="${requestScope['fenmeto.ldap.server.list']}"><c:out value="${l.name}"/> </c:forEach></p>
<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
