<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Hotfixes</h2>
<c:if test="${requestScope['fenmeto.synchronizers.running']}">
	<p class="error">Synchronizers are running: pause them before applying a hotfix.</p>
</c:if>
<table border="1" cellpadding="3">
	<tr><th>Hotfix</th><th>Version</th><th>Applied</th><th>Result</th><th></th></tr>
	<c:forEach var="fix" items="${requestScope['fenmeto.hotfix.list']}">
	<tr>
		<td><a href="hotfix.detail.syn?id=${fix.id}"><c:out value="${fix.name}"/></a></td>
		<td><c:out value="${fix.version}"/></td>
		<td><c:out value="${fix.dateApplied}"/></td>
		<td><c:choose>
			<c:when test="${fix.succeeded}">Applied</c:when>
			<c:when test="${fix.ignored}">Failed (ignored)</c:when>
			<c:otherwise><span class="error">Failed</span></c:otherwise>
		</c:choose></td>
		<td><c:if test="${!fix.succeeded}">
			<a href="#" onclick="retry('${fix.id}'); return false;">Retry</a>
			<a href="hotfix.ignore.syn?id=${fix.id}&amp;ignore=${!fix.ignored}">${fix.ignored ? 'Stop ignoring' : 'Ignore'}</a>
		</c:if></td>
	</tr>
	</c:forEach>
</table>
<fieldset>
<legend>Upload a hotfix (.fix)</legend>
<form action="hotfix.upload.syn" method="post" enctype="multipart/form-data">
	<input type="file" name="file"/> <input type="submit" value="Upload"/>
</form>
</fieldset>
<p id="hotfixState" class="info"></p>
<script type="text/javascript">
function retry(id) {
	show('hotfixState', 'Applying...');
	ajax('hotfix.retry.ajax.syn', 'id=' + encodeURIComponent(id) + '&backup=true', function(answer) {
		if (answer == 'ACK') go('hotfix.home.syn'); else show('hotfixState', answer);
	});
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
