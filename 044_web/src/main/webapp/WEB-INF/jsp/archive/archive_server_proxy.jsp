<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ArchiveServerProxyAction (/archive.server.proxy): frmArchiveProxy. --%>
<c:set var="f" value="${requestScope.frmArchiveProxy}"/>
<h2>Archive server proxy</h2>
<form action="archive.server.proxy.save.syn" method="post">
<input type="hidden" name="archiveServerId" value="<c:out value="${f.archiveServerId}"/>"/>
<table>
	<tr><td>Proxy host:</td><td><input type="text" name="proxyHost" value="<c:out value="${f.proxyHost}"/>"/></td></tr>
	<tr><td>Proxy port:</td><td><input type="text" name="proxyPort" value="<c:out value="${f.proxyPort}"/>"/></td></tr>
	<tr><td>Proxy user:</td><td><input type="text" name="proxyUser" value="<c:out value="${f.proxyUser}"/>"/></td></tr>
	<tr><td>Proxy password:</td><td><input type="password" name="proxyPass" value="<c:out value="${f.proxyPass}"/>"/></td></tr>
</table>
<input type="submit" value="Save"/> <a href="archive.server.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
