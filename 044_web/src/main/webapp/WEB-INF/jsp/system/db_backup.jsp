<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of DBBackupAction (success). --%>
<h2>Backup</h2>
<p class="info">The database was backed up to <c:out value="${param.path}"/>.</p>
<p><a href="backup.restore.syn">Back to the backups</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
