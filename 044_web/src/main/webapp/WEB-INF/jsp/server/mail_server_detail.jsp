<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerDetailAction (/mail.server.detail): frmMailServer, req authenticator.list and journal.server.type.list. --%>
<h2>Mail server</h2>
<form action="mail.server.detail.save.syn" method="post">
Type: <select name="mailServerTypeId" id="mailServerTypeId">
	<c:forEach var="t" items="${requestScope['fenmeto.journal.server.type.list']}">
		<option value="${t.id}" <c:if test="${requestScope.frmMailServer.mailServerTypeId == t.idAsString}">selected="selected"</c:if>><c:out value="${t.name}"/></option>
	</c:forEach>
</select>
<%@ include file="/WEB-INF/jsp/server/mail_server_fields.jspf" %>
<input type="submit" value="Save"/> <a href="server.home.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
