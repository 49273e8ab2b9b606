<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- View of MaintenanceSaveAction when the key was taken. --%>
<h2>Maintenance mode</h2>
<%@ include file="/WEB-INF/jsp/maintenance/maintenance_state.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
