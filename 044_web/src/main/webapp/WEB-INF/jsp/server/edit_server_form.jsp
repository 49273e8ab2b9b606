<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of EditServerFormAction (/edit.server.form): frmServer filled from req journal.server. --%>
<h2>Edit mail server <c:out value="${requestScope['fenmeto.journal.server'].name}"/></h2>
<form action="add.server.save.syn" method="post">
<input type="hidden" name="id" value="<c:out value="${requestScope.frmServer.id}"/>"/>
<%@ include file="/WEB-INF/jsp/server/server_fields.jspf" %>
<input type="submit" value="Save"/> <a href="server.home.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
