<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ExecuteSQLAction: the error (fenmeto.sql.error) or the result rows (fenmeto.sql.result, a ResultSetBean), then the form again. --%>
<h2>SQL</h2>
<c:if test="${not empty requestScope['fenmeto.sql.error']}">
	<p class="error"><c:out value="${requestScope['fenmeto.sql.error']}"/></p>
</c:if>
<c:set var="result" value="${requestScope['fenmeto.sql.result']}"/>
<c:if test="${not empty result.rows}">
<table border="1" cellpadding="4" cellspacing="0">
<tr><c:forEach var="cell" items="${result.rows[0].cells}"><th><c:out value="${cell.columnName}"/></th></c:forEach></tr>
<c:forEach var="row" items="${result.rows}">
<tr><c:forEach var="cell" items="${row.cells}"><td><c:out value="${cell.value}"/></td></c:forEach></tr>
</c:forEach>
</table>
</c:if>
<%@ include file="/WEB-INF/jsp/sql/sql_form.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
