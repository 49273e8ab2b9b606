<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of BackupAction: restore the chosen backup. --%>
<h2>Restore a backup</h2>
<%@ include file="/WEB-INF/jsp/system/restore_file.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
