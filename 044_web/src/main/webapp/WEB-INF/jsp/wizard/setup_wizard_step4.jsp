<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SetupWizardStep4Action (/setup.wizard.step4): the directory servers of frmExchangeSetup, posted as
     ldapServer[i].*; req protocol.list and journal.server.list. --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Exchange setup wizard: 4. Directory servers</h2>
<form action="setup.wizard.step5.syn" method="post">
<c:forEach var="l" items="${f.ldapServers}" varStatus="i">
<c:set var="p" value="ldapServer[${i.index}]."/>
<fieldset><legend>Directory server <c:out value="${l.directoryServerLabel}"/></legend>
<input type="hidden" name="${p}directoryServerId" value="<c:out value="${l.directoryServerId}"/>"/>
<table>
	<tr><td>Name:</td><td><input type="text" name="${p}directoryServerLabel" value="<c:out value="${l.directoryServerLabel}"/>"/></td></tr>
	<tr><td>Host:</td><td><input type="text" name="${p}directoryServerHost" id="host${i.index}" value="<c:out value="${l.directoryServerHost}"/>"/></td></tr>
	<tr><td>Port:</td><td><input type="text" name="${p}directoryServerPort" id="port${i.index}" value="${l.directoryServerPort}"/></td></tr>
	<tr><td>Type:</td><td><select name="${p}directoryServerProtocol" id="protocol${i.index}">
		<c:forEach var="pr" items="${requestScope['fenmeto.protocol.list']}">
			<option value="${pr.id}" <c:if test="${l.directoryServerProtocol == pr.idAsString}">selected="selected"</c:if>><c:out value="${pr.name}"/></option>
		</c:forEach>
	</select></td></tr>
	<tr><td>Enabled:</td><td><input type="checkbox" name="${p}directoryServerEnabled" value="true" <c:if test="${l.directoryServerEnabled}">checked="checked"</c:if>/></td></tr>
	<tr><td>Use the mail server's credentials:</td><td><input type="checkbox" name="${p}directoryLinkAuthenticator" value="true" <c:if test="${l.directoryLinkAuthenticator}">checked="checked"</c:if>/></td></tr>
	<tr><td>Domain:</td><td><input type="text" name="${p}directoryDomain" id="domain${i.index}" value="<c:out value="${l.directoryDomain}"/>"/></td></tr>
	<tr><td>User:</td><td><input type="text" name="${p}directoryUsername" id="user${i.index}" value="<c:out value="${l.directoryUsername}"/>"/></td></tr>
	<tr><td>Password:</td><td><input type="password" name="${p}directoryPassword" id="pass${i.index}" value="<c:out value="${l.directoryPassword}"/>"/></td></tr>
	<tr><td>Search the credentials' domain:</td><td><input type="checkbox" name="${p}useDirectoryAuthenticatorDomain" value="true" <c:if test="${l.useDirectoryAuthenticatorDomain}">checked="checked"</c:if>/>
		or domain <input type="text" name="${p}customDirectoryDomain" value="<c:out value="${l.customDirectoryDomain}"/>"/>
		DN <input type="text" name="${p}DN" id="root${i.index}" value="<c:out value="${l.DN}"/>"/></td></tr>
</table>
<a href="javascript:void(testLdap(${i.index}))">Test</a> <span id="state${i.index}"></span>
</fieldset>
</c:forEach>
<input type="submit" value="Next"/>
<c:if test="${not empty f.mailServerId}"><input type="submit" value="Save the directory servers" onclick="this.form.action='setup.wizard.ldap.server.save.syn'"/></c:if>
<a href="setup.wizard.step3a.syn?back=true">Back</a>
</form>
<p>Directory servers of another mail server:
	<c:forEach var="s" items="${requestScope['fenmeto.journal.server.list']}"><a href="setup.wizard.step4.syn?edit=true&amp;mailServerId=${s.id}"><c:out value="${s.name}"/></a> </c:forEach></p>
<script type="text/javascript">
function v(id) { return encodeURIComponent(document.getElementById(id).value); }
function testLdap(i) {
	show('state' + i, 'Testing...');
	ajax('ldap.authentication.ajax.syn', 'host=' + v('host' + i) + '&port=' + v('port' + i) + '&protocol=' + v('protocol' + i)
		+ '&user=' + v('user' + i) + '&pass=' + v('pass' + i) + '&domain=' + v('domain' + i) + '&rootPath=' + v('root' + i),
		function(a) { show('state' + i, a == 'ACK' ? 'Logged in' : a); });
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
