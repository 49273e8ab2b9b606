<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of StatusHomeAction: the synchronizers' state and the mailbox counts, read from StatusAjaxAction (raw XML) every 10 seconds. --%>
<h2>Status</h2>
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Synchronizer</th><th>State</th><th>Message</th><th>Errors</th><th>Schedule</th></tr>
<c:forEach var="s" items="ldap,mail,journal,contact,import">
<tr><td>${s}</td><td id="${s}"></td><td id="${s}-message"></td><td id="${s}-error"></td><td id="${s}-schedule"></td></tr>
</c:forEach>
</table>
<h3>Mailboxes</h3>
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>All</th><th>Total</th><th>Active</th><th>Archived</th><th>Indexed</th></tr>
<tr><td id="mailbox-all"></td><td id="mailbox-total"></td><td id="mailbox-active"></td><td id="mailbox-archived"></td><td id="mailbox-indexed"></td></tr>
</table>
<p><a href="status.report.syn">Status report</a> | <a href="synchronization.home.syn">Synchronizers</a></p>
<script type="text/javascript">
function value(xml, name) {
	var e = xml.getElementsByTagName(name)[0];
	return e ? e.textContent : '';
}
function refresh() {
	var x = new XMLHttpRequest();
	x.open('GET', 'status.ajax.syn', true);
	x.onreadystatechange = function() {
		if (x.readyState != 4 || !x.responseXML) return;
		var xml = x.responseXML;
		var names = ['ldap', 'mail', 'journal', 'contact', 'import'];
		for (var i = 0; i < names.length; i++) {
			var s = names[i];
			show(s, value(xml, 'synchronizer-' + s));
			var message = value(xml, 'synchronizer-' + s + '-message').replace(/\s/g, '');
			show(s + '-message', message == '' ? '' : atob(message));
			show(s + '-error', value(xml, 'synchronizer-' + s + '-error') == 'true' ? 'yes' : 'no');
			show(s + '-schedule', value(xml, 'synchronizer-' + s + '-schedule'));
		}
		var counts = ['all', 'total', 'active', 'archived', 'indexed'];
		for (var j = 0; j < counts.length; j++) {
			show('mailbox-' + counts[j], value(xml, 'mailbox-' + counts[j]));
		}
	};
	x.send(null);
}
refresh();
setInterval(refresh, 10000);
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
