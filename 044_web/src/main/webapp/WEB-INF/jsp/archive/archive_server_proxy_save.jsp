<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ArchiveServerProxySaveAction (/archive.server.proxy.save). --%>
<c:set var="f" value="${requestScope.frmArchiveProxy}"/>
<h2>Proxy saved</h2>
<p class="info">Proxy <c:out value="${f.proxyHost}"/>:<c:out value="${f.proxyPort}"/> saved.</p>
<p><a href="archive.server.syn">Archive server</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
