<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Find messages</h2>
<%@ include file="/WEB-INF/jsp/messages/find_form.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
