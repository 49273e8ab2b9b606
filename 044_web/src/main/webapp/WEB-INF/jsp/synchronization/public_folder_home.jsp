<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of PublicFolderHomeAction (/public.folder.home): the session form frmPublicFolder holds parallel arrays a
     server of req journal.server.list, posted by indexed names. --%>
<c:set var="f" value="${sessionScope.frmPublicFolder}"/>
<h2>Public folders</h2>
<form action="public.folder.save.syn" method="post">
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Mail server</th><th>Public folder path</th><th>Archive public folders</th></tr>
	<c:forEach var="s" items="${requestScope['fenmeto.journal.server.list']}" varStatus="i">
	<tr>
		<td><input type="hidden" name="serverIds[${i.index}]" value="${f.serverIds[i.index]}"/><c:out value="${s.name}"/></td>
		<td><input type="text" name="path[${i.index}]" value="<c:out value="${f.path[i.index]}"/>"/></td>
		<td><input type="checkbox" name="actives[${i.index}]" value="true" <c:if test="${f.actives[i.index]}">checked="checked"</c:if>/></td>
	</tr>
	</c:forEach>
</table>
<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
