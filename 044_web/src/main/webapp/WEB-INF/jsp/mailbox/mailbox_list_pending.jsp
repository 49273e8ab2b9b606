<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Mailboxes waiting for their archive account</h2>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_menu.jspf" %>
<%-- Each row is {UserCreateJob, Mailbox}. --%>
<c:set var="rows" value="${requestScope['fenmeto.mailbox.list']}"/>
<c:if test="${empty rows}"><p>No pending mailboxes.</p></c:if>
<c:if test="${not empty rows}">
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Name</th><th>Address</th></tr>
<c:forEach var="row" items="${rows}">
<tr><td><a href="mailbox.edit.syn?id=${row[1].id}"><c:out value="${row[1].name}"/></a></td><td><c:out value="${row[1].emailAddress}"/></td></tr>
</c:forEach>
</table>
<p>Next attempt in <span id="nextRun"></span> seconds.</p>
<script type="text/javascript">
ajax('user.job.create.status.ajax.syn', null, function(answer) { show('nextRun', answer); });
</script>
</c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
