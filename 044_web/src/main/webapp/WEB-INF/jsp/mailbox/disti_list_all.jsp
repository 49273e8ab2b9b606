<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Distribution lists</h2>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_menu.jspf" %>
<c:if test="${not requestScope['fenmeto.archive.server.online']}"><p class="error">The archive server is not reachable: lists cannot be enabled now.</p></c:if>
<c:set var="boxes" value="${requestScope['fenmeto.mailbox.list']}"/>
<c:if test="${empty boxes}"><p>No distribution lists.</p></c:if>
<c:if test="${not empty boxes}">
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Name</th><th>Address</th><th>State</th><th></th></tr>
<c:forEach var="box" items="${boxes}">
<tr><td><c:out value="${box.name}"/></td><td><c:out value="${box.emailAddress}"/></td><td>${box.sync ? 'enabled' : 'disabled'}</td>
<td><a href="javascript:members(${box.id})">Members</a>
	<c:if test="${not box.sync}"><a href="mailbox.enable.syn?id=${box.id}">Enable</a></c:if>
	<a href="mailbox.delete.syn?id=${box.id}&disti=true">Delete</a></td></tr>
</c:forEach>
</table>
</c:if>
<ul id="members"></ul>
<script type="text/javascript">
function members(id) {
	var x = new XMLHttpRequest();
	x.open('GET', 'distribution.list.members.ajax.syn?id=' + id, true);
	x.onreadystatechange = function() {
		if (x.readyState != 4) return;
		var list = document.getElementById('members'), m = x.responseXML.getElementsByTagName('member');
		list.innerHTML = '';
		for (var i = 0; i < m.length; i++) {
			var li = document.createElement('li');
			li.appendChild(document.createTextNode(m[i].getElementsByTagName('name')[0].textContent + ' <' + m[i].getElementsByTagName('email')[0].textContent + '>'));
			list.appendChild(li);
		}
	};
	x.send(null);
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
