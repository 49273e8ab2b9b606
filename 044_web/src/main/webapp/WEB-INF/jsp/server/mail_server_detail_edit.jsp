<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerDetailEditAction (/mail.server.detail.edit): the type is the session's journal.server.type. --%>
<h2>Edit mail server</h2>
<form action="mail.server.detail.save.syn" method="post">
Type: <c:out value="${sessionScope['fenmeto.journal.server.type'].name}"/>
<input type="hidden" name="mailServerTypeId" id="mailServerTypeId" value="<c:out value="${sessionScope['fenmeto.journal.server.type'].id}"/>"/>
<%@ include file="/WEB-INF/jsp/server/mail_server_fields.jspf" %>
<input type="submit" value="Save"/> <a href="server.home.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
