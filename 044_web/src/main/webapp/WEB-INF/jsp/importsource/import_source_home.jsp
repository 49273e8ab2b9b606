<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Import sources</h2>
<p><a href="import.source.edit.syn">Add an import source</a></p>
<c:if test="${requestScope['fenmeto.pending.user.create.count'] > 0}">
<p class="info">${requestScope['fenmeto.pending.user.create.count']} mailboxes wait for their archive account (<a href="mailbox.list.pending.syn">list</a>).</p>
</c:if>
<c:set var="sources" value="${requestScope['fenmeto.importsource.list']}"/>
<c:if test="${empty sources}"><p>No import sources.</p></c:if>
<c:if test="${not empty sources}">
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Name</th><th>Folder</th><th>State</th><th>Status</th><th></th></tr>
<c:forEach var="s" items="${sources}">
<tr><td><a href="import.source.edit.syn?id=${s.id}"><c:out value="${s.name}"/></a></td><td><c:out value="${s.folderPath}"/></td>
<td>${s.disabled ? 'disabled' : 'enabled'}</td><td id="status${s.id}"></td>
<td><a href="import.source.disable.syn?id=${s.id}&enable=${s.disabled}">${s.disabled ? 'Enable' : 'Disable'}</a>
	<a href="import.source.reset.syn?id=${s.id}">Reset</a>
	<a href="javascript:if(confirm('Delete this import source?'))go('import.source.delete.syn?id=${s.id}')">Delete</a></td></tr>
</c:forEach>
</table>
</c:if>
<p>Synchronizer: <span id="syncStatus"></span></p>
<script type="text/javascript">
function text(x, name) { var e = x.getElementsByTagName(name)[0]; return e ? e.textContent : ''; }
var x = new XMLHttpRequest();
x.open('GET', 'import.source.status.ajax.syn', true);
x.onreadystatechange = function() {
	if (x.readyState != 4 || !x.responseXML) return;
	show('syncStatus', text(x.responseXML, 'synchronizer-status') + ' ' + text(x.responseXML, 'synchronizer-schedule'));
	var s = x.responseXML.getElementsByTagName('source');
	for (var i = 0; i < s.length; i++) {
		var cell = document.getElementById('status' + text(s[i], 'id'));
		if (cell) show(cell.id, (text(s[i], 'lost') == 'true' ? 'folder missing ' : '') + (text(s[i], 'failed') == 'true' ? 'failed ' : '')
			+ (text(s[i], 'transferred') == 'true' ? 'complete ' : '') + (text(s[i], 'warning') == 'true' ? 'unknown mailboxes ' : '') + text(s[i], 'message'));
	}
};
x.send(null);
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
