<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SQLHomeAction. --%>
<h2>SQL</h2>
<%@ include file="/WEB-INF/jsp/sql/sql_form.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
