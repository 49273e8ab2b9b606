<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SynchronizationHomeAction (/synchronization.home): each synchronizer's state, read from its status call,
     with its Start, Pause (pauses, or unpauses a paused one) and Wake calls; pause all and resume all. --%>
<h2>Synchronizers</h2>
<p>Active mailboxes: ${requestScope['fenmeto.mailbox.count']}, journal mailboxes: ${requestScope['fenmeto.journal.mailbox.count']}</p>
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Mail server</th><th>Active mailboxes</th></tr>
<c:forEach var="s" items="${requestScope['fenmeto.journal.server.list']}">
<tr><td><c:out value="${s.name}"/></td><td>${s.activeMailboxCount}</td></tr>
</c:forEach>
</table>
<p>Directory servers: <c:forEach var="l" items="${requestScope['fenmeto.ldap.server.list']}"><c:out value="${l.name}"/> </c:forEach></p>
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Synchronizer</th><th>State</th><th></th></tr>
<c:forEach var="s" items="ldap,mail,journal,contact,import">
<tr><td>${s}</td><td id="${s}"></td><td>
	<input type="button" value="Start" onclick="control('${s}', 'start')"/>
	<input type="button" value="Pause" onclick="control('${s}', 'pause')"/>
	<input type="button" value="Wake" onclick="control('${s}', 'wake')"/>
</td></tr>
</c:forEach>
</table>
<p><c:if test="${requestScope['fenmeto.synchronizers.one.running']}">A synchronizer is running. </c:if>
<c:if test="${requestScope['fenmeto.synchronizers.one.paused']}">A synchronizer is paused.</c:if></p>
<input type="button" value="Pause all" onclick="ajax('pause.all.ajax.syn', null, refresh)"/>
<input type="button" value="Resume all" onclick="ajax('un.pause.all.ajax.syn', null, refresh)"/>
<script type="text/javascript">
function state(s) { ajax(s + '.synchronizer.status.ajax.syn', null, function(text) { show(s, text); }); }
function control(s, verb) { ajax(s + '.synchronizer.' + verb + '.ajax.syn', null, function() { state(s); }); }
function refresh() {
	var names = ['ldap', 'mail', 'journal', 'contact', 'import'];
	for (var i = 0; i < names.length; i++) state(names[i]);
}
refresh();
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
