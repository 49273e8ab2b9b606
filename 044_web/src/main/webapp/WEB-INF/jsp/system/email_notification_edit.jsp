<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of EmailNotificationEditAction: the form frmEmailNotification, posted to EmailNotificationSaveAction. --%>
<h2>E-mail notification</h2>
<c:set var="f" value="${requestScope.frmEmailNotification}"/>
<form action="email.notification.save.syn" method="post">
	<table>
	<tr><td>SMTP host:</td><td><input type="text" name="host" value="<c:out value="${f.host}"/>"/></td></tr>
	<tr><td>SMTP port:</td><td><input type="text" name="port" value="<c:out value="${f.port == 0 ? 25 : f.port}"/>"/></td></tr>
	<tr><td>From:</td><td><input type="text" name="fromEmail" size="40" value="<c:out value="${f.fromEmail}"/>"/></td></tr>
	<tr><td>To (separate with ; or ,):</td><td><input type="text" name="toEmail" size="40" value="<c:out value="${f.toEmail}"/>"/></td></tr>
	<tr><td>Cc:</td><td><input type="text" name="ccEmail" size="40" value="<c:out value="${f.ccEmail}"/>"/></td></tr>
	<c:if test="${not empty requestScope['fenmeto.authenticator.list']}">
	<tr><td>Use the credentials of:</td><td><select onchange="useAuthenticator(this)">
		<option value=""></option>
		<c:forEach var="a" items="${requestScope['fenmeto.authenticator.list']}">
			<option value="${a.id}" data-domain="<c:out value="${a.domain}"/>" data-username="<c:out value="${a.username}"/>" data-password="<c:out value="${a.password}"/>"><c:out value="${a.domain}"/>\<c:out value="${a.username}"/></option>
		</c:forEach>
	</select></td></tr>
	</c:if>
	<tr><td>Domain:</td><td><input type="text" name="domain" id="domain" value="<c:out value="${f.domain}"/>"/></td></tr>
	<tr><td>User name:</td><td><input type="text" name="username" id="username" value="<c:out value="${f.username}"/>"/></td></tr>
	<tr><td>Password:</td><td><input type="password" name="password" id="password" value="<c:out value="${f.password}"/>"/></td></tr>
	<tr><td>Send progress reports:</td><td><input type="checkbox" name="progressReportActive" value="true" ${f.progressReportActive ? 'checked="checked"' : ''}/>
		every <input type="text" name="progressReportFrequency" value="<c:out value="${f.progressReportFrequency}"/>"/></td></tr>
	<tr><td>Send error reports:</td><td><input type="checkbox" name="errorReportActive" value="true" ${f.errorReportActive ? 'checked="checked"' : ''}/></td></tr>
	<tr><td>Send system messages:</td><td><input type="checkbox" name="systemMessagesActive" value="true" ${f.systemMessagesActive ? 'checked="checked"' : ''}/></td></tr>
	<tr><td>Mark sent system messages as read:</td><td><input type="checkbox" name="systemMessagesAutoRead" value="true" ${f.systemMessagesAutoRead ? 'checked="checked"' : ''}/></td></tr>
	</table>
	<input type="submit" value="Save"/>
</form>
<script type="text/javascript">
function useAuthenticator(select) {
	var o = select.options[select.selectedIndex];
	if (o.value == '') return;
	document.getElementById('domain').value = o.getAttribute('data-domain');
	document.getElementById('username').value = o.getAttribute('data-username');
	document.getElementById('password').value = o.getAttribute('data-password');
}
</script>
<%@ include file="/WEB-INF/jsp/system/email_test.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
