<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of PublicFolderSaveAction (/public.folder.save): what the session form frmPublicFolder saved. --%>
<c:set var="f" value="${sessionScope.frmPublicFolder}"/>
<h2>Public folders saved</h2>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Server id</th><th>Public folder path</th><th>Archive public folders</th></tr>
	<c:forEach var="id" items="${f.serverIds}" varStatus="i">
	<tr><td>${id}</td><td><c:out value="${f.path[i.index]}"/></td><td>${f.actives[i.index]}</td></tr>
	</c:forEach>
</table>
<p><a href="public.folder.home.syn">Public folders</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
