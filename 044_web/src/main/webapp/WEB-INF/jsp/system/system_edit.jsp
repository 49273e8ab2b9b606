<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SystemEditAction: the adapter class of each protocol, posted as id and adapter pairs in the same order. --%>
<h2>Protocol adapters</h2>
<form action="system.edit.save.syn" method="post">
<table>
	<tr><th colspan="2">Mail store protocols</th></tr>
	<c:forEach var="p" items="${requestScope['fenmeto.store.protocol.list']}">
	<tr><td><c:out value="${p.idAsString}"/><input type="hidden" name="storeId" value="<c:out value="${p.idAsString}"/>"/></td>
		<td><input type="text" size="80" name="storeAdapter" value="<c:out value="${p.adapter}"/>"/></td></tr>
	</c:forEach>
	<tr><th colspan="2">Transfer protocols</th></tr>
	<c:forEach var="p" items="${requestScope['fenmeto.transfer.protocol.list']}">
	<tr><td><c:out value="${p.idAsString}"/><input type="hidden" name="transferId" value="<c:out value="${p.idAsString}"/>"/></td>
		<td><input type="text" size="80" name="transferAdapter" value="<c:out value="${p.adapter}"/>"/></td></tr>
	</c:forEach>
	<tr><th colspan="2">Directory protocols</th></tr>
	<c:forEach var="p" items="${requestScope['fenmeto.ldap.protocol.list']}">
	<tr><td><c:out value="${p.idAsString}"/><input type="hidden" name="ldapId" value="<c:out value="${p.idAsString}"/>"/></td>
		<td><input type="text" size="80" name="ldapAdapter" value="<c:out value="${p.adapter}"/>"/></td></tr>
	</c:forEach>
</table>
<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
