<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of BackupRestoreAction: the backups in the backup folder, with backup, upload, download, restore and delete. --%>
<h2>Backup and restore</h2>
<c:if test="${requestScope['fenmeto.synchronizers.running']}">
	<p class="error">Synchronizers are running: a backup stops the services while it runs.</p>
</c:if>
<p><input type="button" value="Back up the database now" onclick="backup()"/> <span id="backupState" class="info"></span></p>
<p>Backups in <c:out value="${requestScope['fenmeto.backup.path']}"/>:</p>
<c:choose>
<c:when test="${empty requestScope['fenmeto.backup.list']}"><p>There are no backups.</p></c:when>
<c:otherwise>
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>File</th><th>Size (bytes)</th><th>Date</th><th></th></tr>
<c:forEach var="b" items="${requestScope['fenmeto.backup.list']}">
<c:url var="download" value="backup.download.syn"><c:param name="file" value="${b.name}"/></c:url>
<c:url var="restore" value="backup.syn"><c:param name="file" value="${b.name}"/></c:url>
<c:url var="remove" value="backup.delete.syn"><c:param name="file" value="${b.name}"/></c:url>
<tr><td><c:out value="${b.name}"/></td><td><c:out value="${b.size}"/></td><td><c:out value="${b.dateModified}"/></td>
	<td><a href="${download}">Download</a> <a href="${restore}">Restore</a>
	<a href="${remove}" onclick="return confirm('Delete this backup?')">Delete</a></td></tr>
</c:forEach>
</table>
</c:otherwise>
</c:choose>
<fieldset>
<legend>Upload a backup</legend>
<form action="backup.upload.syn" method="post" enctype="multipart/form-data">
	Backup file: <input type="file" name="file"/> <input type="submit" value="Upload"/>
</form>
</fieldset>
<fieldset>
<legend>Back up to a folder</legend>
<form action="db.backup.syn" method="post">
	Folder: <input type="text" name="path" size="60"/> <input type="submit" value="Back up"/>
</form>
</fieldset>
<script type="text/javascript">
function backup() {
	show('backupState', 'Backing up...');
	ajax('backup.ajax.syn', '', function(answer) {
		if (answer == 'ACK') go('backup.restore.syn'); else show('backupState', answer);
	});
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
