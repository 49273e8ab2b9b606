<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of ThreadHomeAction: the thread list comes from thread.list.ajax; view and kill take the thread id. --%>
<h2>Threads</h2>
<p><a href="javascript:void(list())">Refresh</a></p>
<table border="1" cellpadding="4" cellspacing="0">
	<thead><tr><th>Id</th><th>Name</th><th>Group</th><th>Priority</th><th>State</th><th>Daemon</th><th></th></tr></thead>
	<tbody id="threads"></tbody>
</table>
<fieldset>
<legend>Stack trace</legend>
<div id="trace" style="font-family:monospace"></div>
</fieldset>
<script type="text/javascript">
function list() {
	var x = new XMLHttpRequest();
	x.open('GET', 'thread.list.ajax.syn', true);
	x.onreadystatechange = function() {
		if (x.readyState != 4 || !x.responseXML) return;
		var body = document.getElementById('threads');
		body.innerHTML = '';
		var threads = x.responseXML.getElementsByTagName('thread');
		for (var i = 0; i < threads.length; i++) {
			var row = body.insertRow(-1);
			var id = field(threads[i], 'id');
			var names = ['id', 'name', 'groupname', 'priority', 'state', 'daemon'];
			for (var n = 0; n < names.length; n++) row.insertCell(-1).appendChild(document.createTextNode(field(threads[i], names[n])));
			row.insertCell(-1).innerHTML = '<a href="javascript:void(view(' + id + '))">View</a> <a href="javascript:void(kill(' + id + '))">Kill</a>';
		}
	};
	x.send(null);
}
function field(node, name) { var e = node.getElementsByTagName(name)[0]; return e ? e.textContent : ''; }
/* the trace comes with <br/> between the frames */
function view(id) { ajax('thread.view.ajax.syn?id=' + id, null, function(text) { document.getElementById('trace').innerHTML = text; }); }
function kill(id) { if (confirm('Interrupt thread ' + id + '?')) ajax('thread.kill.ajax.syn?id=' + id, null, function() { list(); }); }
list();
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
