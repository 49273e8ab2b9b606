<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of AllConfigHomeAction: every application property; the save takes every key, so each one is posted. --%>
<h2>Application properties</h2>
<form action="all.config.save.syn" method="post">
<table>
	<c:forEach var="p" items="${requestScope['fenmeto.property.set']}">
	<tr><td><c:out value="${p.key}"/></td><td><input type="text" size="60" name="<c:out value="${p.key}"/>" value="<c:out value="${p.value}"/>"/></td></tr>
	</c:forEach>
</table>
<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
