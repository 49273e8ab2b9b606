<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of AddServerFormAction (/add.server.form). --%>
<h2>Add a mail server</h2>
<form action="add.server.save.syn" method="post">
<%@ include file="/WEB-INF/jsp/server/server_fields.jspf" %>
<input type="submit" value="Save"/> <a href="server.home.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
