<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<c:set var="fix" value="${requestScope['fenmeto.hotfix']}"/>
<h2>Hotfix <c:out value="${fix.name}"/></h2>
<table>
	<tr><td>Version:</td><td><c:out value="${fix.version}"/></td></tr>
	<tr><td>Applied:</td><td><c:out value="${fix.dateApplied}"/></td></tr>
	<tr><td>Succeeded:</td><td>${fix.succeeded ? 'yes' : 'no'}</td></tr>
	<tr><td>Ignored:</td><td>${fix.ignored ? 'yes' : 'no'}</td></tr>
	<tr><td>Error:</td><td><c:out value="${fix.errorMessage}"/></td></tr>
	<tr><td>File:</td><td><c:out value="${requestScope['fenmeto.hotfix.file'].absolutePath}"/></td></tr>
</table>
<p><a href="hotfix.home.syn">Back to the hotfixes</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
