<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of StatusReportAction (/status.report): the stored status report, which the status reporter refreshes. --%>
<c:set var="report" value="${requestScope['fenmeto.status.report']}"/>
<h2>Status report</h2>
<table border="1" cellpadding="3">
	<tr><td>First reported</td><td id="dateFirstReported"><c:out value="${report.dateFirstReported}"/></td></tr>
	<tr><td>Last reported</td><td id="dateLastReported"><c:choose>
		<c:when test="${empty report.dateLastReported}">Not yet reported</c:when>
		<c:otherwise><c:out value="${report.dateLastReported}"/></c:otherwise>
	</c:choose></td></tr>
	<tr><td>Messages</td><td id="numMessagesTotal"><c:out value="${report.numMessagesTotal}"/></td></tr>
	<tr><td>Archived</td><td id="numMessagesArchived"><c:out value="${report.numMessagesArchived}"/></td></tr>
	<tr><td>Duplicates</td><td id="numDuplicateMessages"><c:out value="${report.numDuplicateMessages}"/></td></tr>
	<tr><td>Failed</td><td id="numMessagesFailed"><c:out value="${report.numMessagesFailed}"/></td></tr>
	<tr><td>Abandoned</td><td id="numMessagesAbandoned"><c:out value="${report.numMessagesAbandoned}"/></td></tr>
	<tr><td>Lost</td><td id="numMessagesLost"><c:out value="${report.numMessagesLost}"/></td></tr>
	<tr><td>Bytes</td><td id="totalBytes"><c:out value="${report.totalBytes}"/></td></tr>
	<tr><td>Archived bytes</td><td id="archivedBytes"><c:out value="${report.archivedBytes}"/></td></tr>
	<tr><td>Duplicate bytes</td><td id="duplicateBytes"><c:out value="${report.duplicateBytes}"/></td></tr>
	<tr><td>Average message size (bytes)</td><td id="averageMessageBytes"><c:out value="${report.averageMessageBytes}"/></td></tr>
</table>
<p>
	<a href="start.reporting.syn">Start reporting</a> |
	<a href="stop.reporting.syn">Stop reporting</a> |
	<a href="failure.report.syn">Failure report</a>
</p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
