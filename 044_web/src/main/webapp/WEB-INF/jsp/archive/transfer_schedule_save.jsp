<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of TransferScheduleSaveAction (/transfer.schedule.save): req saved after the commit. --%>
<h2>Transfer schedule</h2>
<c:if test="${requestScope['fenmeto.saved'] == 'true'}"><p class="info">The transfer schedule was saved.</p></c:if>
<p><a href="transfer.schedule.syn">Show the schedule</a> | <a href="archive.server.syn">Archive server</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
