<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of BackupUploadAction: the uploaded backup, ready to restore. --%>
<h2>Backup uploaded</h2>
<%@ include file="/WEB-INF/jsp/system/restore_file.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
