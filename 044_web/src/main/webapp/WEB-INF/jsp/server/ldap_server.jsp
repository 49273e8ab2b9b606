<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of LdapServerAction (/ldap.server): frmLdapServer, req protocol.list, authenticator.list, journal.server.list. --%>
<c:set var="f" value="${requestScope.frmLdapServer}"/>
<h2>Directory server</h2>
<form action="ldap.server.save.syn" method="post">
<input type="hidden" name="id" value="<c:out value="${f.id}"/>"/>
<table>
	<tr><td>Name:</td><td><input type="text" name="name" value="<c:out value="${f.name}"/>"/></td></tr>
	<tr><td>Host:</td><td><input type="text" name="host" id="host" value="<c:out value="${f.host}"/>"/></td></tr>
	<tr><td>Port:</td><td><input type="text" name="port" id="port" value="<c:out value="${f.port}"/>"/></td></tr>
	<tr><td>Type:</td><td><select name="protocol" id="protocol">
		<c:forEach var="p" items="${requestScope['fenmeto.protocol.list']}">
			<option value="${p.id}" <c:if test="${f.protocol == p.idAsString}">selected="selected"</c:if>><c:out value="${p.name}"/></option>
		</c:forEach>
	</select></td></tr>
	<tr><td>Mail server:</td><td><select name="mailServerId">
		<c:forEach var="m" items="${requestScope['fenmeto.journal.server.list']}">
			<option value="${m.id}" <c:if test="${f.mailServerId == m.idAsString}">selected="selected"</c:if>><c:out value="${m.name}"/></option>
		</c:forEach>
	</select></td></tr>
	<tr><td>Credentials:</td><td><select name="domainAuthenticatorId">
		<option value="">(none)</option>
		<c:forEach var="a" items="${requestScope['fenmeto.authenticator.list']}">
			<option value="${a.id}" <c:if test="${f.domainAuthenticatorId == a.idAsString}">selected="selected"</c:if>><c:out value="${a.domain}"/>\<c:out value="${a.username}"/></option>
		</c:forEach>
	</select></td></tr>
	<tr><td>Enabled:</td><td><input type="checkbox" name="enabled" value="true" <c:if test="${f.enabled}">checked="checked"</c:if>/></td></tr>
</table>
<p>Test with User: <input type="text" id="user"/> Password: <input type="password" id="pass"/> Domain: <input type="text" id="domain"/>
	Root path: <input type="text" id="rootPath"/>
	<a href="javascript:void(testLogin())">Test</a> <span id="authState"></span></p>
<input type="submit" value="Save"/> <a href="server.home.syn">Cancel</a>
</form>
<script type="text/javascript">
function v(id) { return encodeURIComponent(document.getElementById(id).value); }
function testLogin() {
	show('authState', 'Testing...');
	ajax('ldap.authentication.ajax.syn', 'host=' + v('host') + '&port=' + v('port') + '&protocol=' + v('protocol') + '&user=' + v('user')
		+ '&pass=' + v('pass') + '&domain=' + v('domain') + '&rootPath=' + v('rootPath'),
		function(a) { show('authState', a == 'ACK' ? 'Logged in' : a); });
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
