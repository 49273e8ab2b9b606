<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- View of MaintenanceSaveAction when the key was refused; the status attribute comes from the action's base. --%>
<h2>Maintenance mode</h2>
<p class="error">The maintenance key was not accepted.</p>
<%@ include file="/WEB-INF/jsp/maintenance/maintenance_state.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
