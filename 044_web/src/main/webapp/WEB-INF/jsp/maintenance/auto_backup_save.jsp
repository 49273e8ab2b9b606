<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of AutoBackupSaveAction. --%>
<h2>Automatic backup</h2>
<p class="info">The automatic backup settings were saved.</p>
<c:choose>
<c:when test="${requestScope['fenmeto.auto.backup.enabled']}">
	<p>Automatic backup is <b>on</b>, every <c:out value="${requestScope['fenmeto.auto.backup.interval']}"/> hours.
	Next run: <c:out value="${requestScope['fenmeto.auto.backup.next.run']}"/></p>
</c:when>
<c:otherwise><p>Automatic backup is <b>off</b>.</p></c:otherwise>
</c:choose>
<p><a href="auto.backup.home.syn">Back to the automatic backup settings</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
