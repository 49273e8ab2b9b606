<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of FailureReportAction (/failure.report): the newest failed messages and how many have failed. --%>
<h2>Failure report</h2>
<p id="failedCount"><c:out value="${requestScope['fenmeto.message.list.size']}"/> failed message(s).</p>
<c:choose>
	<c:when test="${empty requestScope['fenmeto.message.list']}"><p>No message has failed.</p></c:when>
	<c:otherwise>
<table border="1" cellpadding="3">
	<tr><th>Received</th><th>From</th><th>Subject</th><th>Bytes</th><th>Attempts</th><th>Reason</th></tr>
	<c:forEach var="message" items="${requestScope['fenmeto.message.list']}">
	<tr>
		<td><c:out value="${message.dateReceived}"/></td>
		<td><c:out value="${message.senderAddress}"/></td>
		<td><c:out value="${message.subject}"/></td>
		<td><c:out value="${message.bytes}"/></td>
		<td><c:out value="${message.transferAttempts}"/></td>
		<td><c:out value="${message.abandonedReason}"/></td>
	</tr>
	</c:forEach>
</table>
	</c:otherwise>
</c:choose>
<p><a href="list.failed.messages.syn">All failed messages</a> | <a href="status.report.syn">Status report</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
