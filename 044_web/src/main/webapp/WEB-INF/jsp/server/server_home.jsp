<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ServerHomeAction (/server.home): the mail, archive and directory servers. --%>
<h2>Servers</h2>
<h3>Mail servers</h3>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Name</th><th>Host</th><th>Port</th><th>Protocol</th><th>Status</th><th></th></tr>
	<c:forEach var="s" items="${requestScope['fenmeto.journal.server.list']}">
	<tr>
		<td><c:out value="${s.name}"/></td>
		<td><c:out value="${s.host}"/></td>
		<td><c:out value="${s.port}"/></td>
		<td><c:out value="${s.protocol.name}"/></td>
		<td><span id="mail${s.id}"></span> <a href="javascript:void(mailStatus(${s.id}))">Test</a></td>
		<td>
			<a href="edit.server.form.syn?id=${s.id}">Edit</a>
			<a href="mail.server.detail.syn?id=${s.id}">Details</a>
			<a href="mail.server.domain.syn?id=${s.id}">Domains</a>
			<a href="javascript:void(del('delete.server.syn?id=${s.id}'))">Delete</a>
		</td>
	</tr>
	</c:forEach>
</table>
<p>
	<a href="add.server.form.syn">Add a mail server</a> |
	<a href="mail.server.type.select.syn">Set up a mail server</a> |
	<a href="setup.wizard.start.syn">Exchange setup wizard</a>
</p>
<h3>Archive server</h3>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Name</th><th>Host</th><th>Port</th><th>Active</th><th></th></tr>
	<c:forEach var="s" items="${requestScope['fenmeto.archive.server.list']}">
	<tr>
		<td><c:out value="${s.name}"/></td>
		<td><c:out value="${s.host}"/></td>
		<td><c:out value="${s.port}"/></td>
		<td><c:out value="${s.active}"/></td>
		<td><a href="archive.server.syn">Edit</a></td>
	</tr>
	</c:forEach>
</table>
<h3>Directory servers</h3>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Name</th><th>Host</th><th>Port</th><th>Mail server</th><th>Status</th><th></th></tr>
	<c:forEach var="s" items="${requestScope['fenmeto.ldap.server.list']}">
	<tr>
		<td><c:out value="${s.name}"/></td>
		<td><c:out value="${s.host}"/></td>
		<td><c:out value="${s.port}"/></td>
		<td><c:out value="${s.mailServer.name}"/></td>
		<td><span id="ldap${s.id}"></span> <a href="javascript:void(ldapStatus(${s.id}))">Test</a></td>
		<td>
			<a href="ldap.server.syn?id=${s.id}">Edit</a>
			<a href="javascript:void(del('ldap.server.delete.syn?id=${s.id}'))">Delete</a>
		</td>
	</tr>
	</c:forEach>
</table>
<p><a href="ldap.server.syn">Add a directory server</a> | <a href="authenticator.home.syn">Credentials</a></p>
<script type="text/javascript">
function del(url) { if (confirm('Delete this server?')) go(url); }
function mailStatus(id) { ajax('mail.server.status.ajax.syn?id=' + id, null, function(a) { show('mail' + id, a); }); }
function ldapStatus(id) { ajax('ldap.server.status.ajax.syn?id=' + id, null, function(a) { show('ldap' + id, a); }); }
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
