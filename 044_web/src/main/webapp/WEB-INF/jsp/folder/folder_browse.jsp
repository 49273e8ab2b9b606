<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Folders on <c:out value="${requestScope['fenmeto.filefolder.root.name']}"/></h2>
<c:set var="here" value="${requestScope['fenmeto.filefolder']}"/>
<p><c:out value="${empty here ? 'Drives' : here}"/></p>
<c:if test="${not empty requestScope['fenmeto.filefolder.parent']}">
<p><c:url var="up" value="folder.browse.syn"><c:param name="p" value="${requestScope['fenmeto.filefolder.parent']}"/><c:param name="h" value="${param.h}"/></c:url><a href="${up}">Up</a></p>
</c:if>
<c:if test="${not empty here && empty requestScope['fenmeto.filefolder.parent']}"><p><a href="folder.browse.syn">Drives</a></p></c:if>
<ul>
<c:forEach var="folder" items="${requestScope['fenmeto.filefolder.list']}">
<%-- path is already URL-encoded by the action --%>
<li><a href="folder.browse.syn?p=${folder.path}&h=<c:out value="${param.h}"/>"><c:out value="${folder.name}"/></a></li>
</c:forEach>
</ul>
<c:if test="${empty requestScope['fenmeto.filefolder.list']}"><p>No folders.</p></c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
