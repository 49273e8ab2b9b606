<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of DiagnosticsHomeAction: runs the tests one after another through run.diagnostic.ajax, which names the next one. --%>
<h2>Diagnostics</h2>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Test</th><th>Description</th><th>Result</th><th>Message</th></tr>
	<c:forEach var="t" items="${requestScope['fenmeto.diagnostic.test.list']}">
	<tr>
		<td><c:out value="${t.name}"/></td>
		<td><c:out value="${t.description}"/></td>
		<td id="result<c:out value="${t.idAsString}"/>"></td>
		<td id="message<c:out value="${t.idAsString}"/>"></td>
	</tr>
	</c:forEach>
	<c:if test="${empty requestScope['fenmeto.diagnostic.test.list']}"><tr><td colspan="4">No diagnostic tests.</td></tr></c:if>
</table>
<p><input type="button" value="Run all tests" onclick="run('')"/></p>
<script type="text/javascript">
function run(sequence) {
	var x = new XMLHttpRequest();
	x.open('GET', 'run.diagnostic.ajax.syn?sequence=' + sequence, true);
	x.onreadystatechange = function() {
		if (x.readyState != 4 || !x.responseXML) return;
		var r = x.responseXML;
		var id = field(r, 'id');
		if (id != '') {
			document.getElementById('result' + id).innerHTML = field(r, 'result');
			show('message' + id, atob(field(r, 'message').replace(/\s/g, '')));
		}
		var next = field(r, 'nextseq');
		if (next != '') run(next);
	};
	x.send(null);
}
function field(node, name) { var e = node.getElementsByTagName(name)[0]; return e ? e.textContent : ''; }
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
