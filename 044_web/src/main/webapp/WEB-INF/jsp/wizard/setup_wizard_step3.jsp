<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SetupWizardStep3Action (/setup.wizard.step3): the mailbox credentials of frmExchangeSetup, tested
     against the form's mail server by /exchange.form.authentication.ajax. --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Exchange setup wizard: 3. Credentials</h2>
<p>Mail server <c:out value="${f.mailServerLabel}"/> at <c:out value="${f.mailServerHost}"/>:<c:out value="${f.mailServerOwaPort}"/></p>
<form action="setup.wizard.step3a.syn" method="post">
<table>
	<tr><td>Domain:</td><td><input type="text" name="otbDomain" id="domain" value="<c:out value="${f.otbDomain}"/>"/></td></tr>
	<tr><td>User:</td><td><input type="text" name="otbUsername" id="user" value="<c:out value="${f.otbUsername}"/>"/></td></tr>
	<tr><td>Password:</td><td><input type="password" name="otbPassword" id="pass" value="<c:out value="${f.otbPassword}"/>"/></td></tr>
</table>
<p><a href="javascript:void(testLogin())">Test credentials</a> <span id="authState"></span></p>
<input type="submit" value="Next"/> <a href="setup.wizard.step2.syn?back=true">Back</a>
</form>
<script type="text/javascript">
function v(id) { return encodeURIComponent(document.getElementById(id).value); }
function testLogin() {
	show('authState', 'Testing...');
	ajax('exchange.form.authentication.ajax.syn', 'user=' + v('user') + '&pass=' + v('pass') + '&domain=' + v('domain')
		+ '&fba=${f.mailServerOwaFormBasedAuth}&fbaurl=' + encodeURIComponent('<c:out value="${f.mailServerOwaUri}"/>'),
		function(a) { show('authState', a == 'ACK' ? 'Logged in' : a); });
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
