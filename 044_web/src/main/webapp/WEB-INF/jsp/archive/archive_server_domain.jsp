<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ArchiveServerDomainAction (/archive.server.domain): the domains come from /archive.server.domains.ajax,
     which answers <domains><domain>...</domain></domains>. --%>
<h2>Archive server domains</h2>
<ul id="domains"></ul>
<p id="state">Reading the domains...</p>
<script type="text/javascript">
var x = new XMLHttpRequest();
x.open('GET', 'archive.server.domains.ajax.syn', true);
x.onreadystatechange = function() {
	if (x.readyState != 4) return;
	var list = x.responseXML ? x.responseXML.getElementsByTagName('domain') : [];
	for (var i = 0; i < list.length; i++) {
		var li = document.createElement('li');
		li.appendChild(document.createTextNode(list[i].textContent));
		document.getElementById('domains').appendChild(li);
	}
	show('state', list.length + ' domain(s).');
};
x.send(null);
</script>
<p><a href="archive.server.syn">Archive server</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
