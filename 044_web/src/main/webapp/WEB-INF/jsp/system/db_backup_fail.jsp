<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of DBBackupAction (fail): no folder was given. --%>
<h2>Backup</h2>
<p class="error">No folder was given for the backup.</p>
<p><a href="backup.restore.syn">Back to the backups</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
