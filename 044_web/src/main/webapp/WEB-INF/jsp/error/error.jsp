<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Error</h2>
<p class="error">The request could not be completed.</p>
<c:if test="${not empty requestScope['fenmeto.error']}">
	<p><c:out value="${requestScope['fenmeto.error']}"/></p>
	<div><j:trace value="${requestScope['fenmeto.error']}"/></div>
</c:if>
<p><a href="init.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
