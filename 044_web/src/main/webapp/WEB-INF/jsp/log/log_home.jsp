<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- View of LogHomeAction: the files of the log folder, their downloads, the event log purge and a tail of the newest file. --%>
<h2>Logs</h2>
<p>Log folder: <c:out value="${requestScope['fenmeto.log.path']}"/></p>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>File</th><th>Size (bytes)</th><th>Modified</th><th>Download</th></tr>
	<c:forEach var="log" items="${requestScope['fenmeto.log.list']}">
	<c:url var="plain" value="download.log.syn"><c:param name="log" value="${log.name}"/></c:url>
	<c:url var="zipped" value="download.log.zip.syn"><c:param name="log" value="${log.name}"/></c:url>
	<tr>
		<td><c:out value="${log.name}"/></td>
		<td><c:out value="${log.size}"/></td>
		<td><fmt:formatDate value="${log.dateModified}" pattern="yyyy-MM-dd HH:mm:ss"/></td>
		<td><a href="<c:out value="${plain}"/>">Plain</a> <a href="<c:out value="${zipped}"/>">Zipped</a></td>
	</tr>
	</c:forEach>
	<c:if test="${empty requestScope['fenmeto.log.list']}"><tr><td colspan="4">No log files.</td></tr></c:if>
</table>
<form action="log.purge.syn" method="post" onsubmit="return confirm('Delete every entry of the event log?')">
	<input type="submit" value="Purge event log"/>
</form>
<fieldset>
<legend>Tail of the newest log</legend>
<pre id="tail" style="height:20em;overflow:auto"></pre>
</fieldset>
<script type="text/javascript">
var position = 0;
function tail() {
	var x = new XMLHttpRequest();
	x.open('GET', 'event.log.tail.ajax.syn?position=' + position, true);
	x.onreadystatechange = function() {
		if (x.readyState != 4 || !x.responseXML) return;
		var t = x.responseXML;
		var text = atob(t.getElementsByTagName('logdata')[0].textContent.replace(/\s/g, ''));
		position = parseInt(t.getElementsByTagName('position')[0].textContent) + parseInt(t.getElementsByTagName('length')[0].textContent);
		var pre = document.getElementById('tail');
		pre.appendChild(document.createTextNode(text));
		pre.scrollTop = pre.scrollHeight;
		setTimeout(tail, 3000);
	};
	x.send(null);
}
tail();
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
