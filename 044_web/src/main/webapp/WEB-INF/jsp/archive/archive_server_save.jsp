<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ArchiveServerSaveAction (/archive.server.save). --%>
<c:set var="f" value="${requestScope.frmArchiveServer}"/>
<h2>Archive server saved</h2>
<p class="info">Archive server <c:out value="${f.name}"/> at <c:out value="${f.host}"/>:<c:out value="${f.port}"/> saved.</p>
<p><a href="transfer.schedule.syn">Transfer schedule</a> | <a href="setup.now.syn">Set up the mail server</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
