<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ArchiveServerAction (/archive.server): frmArchiveServer, req protocol.list; with the connection tests. --%>
<c:set var="f" value="${requestScope.frmArchiveServer}"/>
<h2>Archive server</h2>
<form action="archive.server.save.syn" method="post">
<input type="hidden" name="id" value="<c:out value="${f.id}"/>"/>
<table>
	<tr><td>Name:</td><td><input type="text" name="name" value="<c:out value="${f.name}"/>"/></td></tr>
	<tr><td>Protocol:</td><td><select name="protocol" id="protocol">
		<c:forEach var="p" items="${requestScope['fenmeto.protocol.list']}">
			<option value="${p.id}" <c:if test="${f.protocol == p.idAsString}">selected="selected"</c:if>><c:out value="${p.name}"/></option>
		</c:forEach>
	</select></td></tr>
	<tr><td>Host:</td><td><input type="text" name="host" id="host" value="<c:out value="${f.host}"/>"/></td></tr>
	<tr><td>Port:</td><td><input type="text" name="port" id="port" value="<c:out value="${f.port}"/>"/></td></tr>
	<tr><td>Entry:</td><td><input type="text" name="entry" id="entry" value="<c:out value="${f.entry}"/>"/></td></tr>
	<tr><td>User:</td><td><input type="text" name="authUser" id="authUser" value="<c:out value="${f.authUser}"/>"/></td></tr>
	<tr><td>Password:</td><td><input type="password" name="authPass" id="authPass" value="<c:out value="${f.authPass}"/>"/></td></tr>
	<tr><td>Active:</td><td><input type="checkbox" name="active" value="true" <c:if test="${f.active}">checked="checked"</c:if>/></td></tr>
	<tr><td>Use a proxy:</td><td><input type="checkbox" name="useProxy" id="useproxy" value="true" <c:if test="${f.useProxy}">checked="checked"</c:if>/></td></tr>
	<tr><td>Proxy host:</td><td><input type="text" name="proxyHost" id="proxyhost" value="<c:out value="${f.proxyHost}"/>"/></td></tr>
	<tr><td>Proxy port:</td><td><input type="text" name="proxyPort" id="proxyport" value="<c:out value="${f.proxyPort}"/>"/></td></tr>
	<tr><td>Proxy user:</td><td><input type="text" name="proxyUser" id="proxyuser" value="<c:out value="${f.proxyUser}"/>"/></td></tr>
	<tr><td>Proxy password:</td><td><input type="password" name="proxyPass" id="proxypass" value="<c:out value="${f.proxyPass}"/>"/></td></tr>
</table>
<p><a href="javascript:void(test('archive.connection.ajax.syn'))">Test connection</a>
	| <a href="javascript:void(test('archive.authentication.ajax.syn'))">Test credentials</a>
	<span id="testState"></span></p>
<input type="submit" value="Save"/> <a href="archive.server.proxy.syn">Proxy only</a> | <a href="archive.server.domain.syn">Domains</a>
</form>
<script type="text/javascript">
function v(id) { var e = document.getElementById(id); return encodeURIComponent(e.type == 'checkbox' ? String(e.checked) : e.value); }
function test(url) {
	show('testState', 'Testing...');
	var names = ['protocol', 'host', 'port', 'entry', 'authUser', 'authPass', 'useproxy', 'proxyhost', 'proxyport', 'proxyuser', 'proxypass'], body = [];
	for (var i = 0; i < names.length; i++) body.push(names[i] + '=' + v(names[i]));
	ajax(url, body.join('&'), function(a) { show('testState', a == 'ACK' ? 'OK' : a == 'NACK' ? 'Failed' : a); });
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
