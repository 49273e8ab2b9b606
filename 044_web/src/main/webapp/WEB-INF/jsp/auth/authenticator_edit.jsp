<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of AuthenticatorEditAction (/authenticator.edit): frmAuthenticator, req authenticator.list. --%>
<c:set var="f" value="${requestScope.frmAuthenticator}"/>
<h2>Credentials</h2>
<form action="authenticator.save.syn" method="post">
<input type="hidden" name="id" value="<c:out value="${f.id}"/>"/>
<table>
	<tr><td>Domain:</td><td><input type="text" name="domain" value="<c:out value="${f.domain}"/>"/></td></tr>
	<tr><td>User:</td><td><input type="text" name="username" value="<c:out value="${f.username}"/>"/></td></tr>
	<tr><td>Password:</td><td><input type="password" name="password" value="<c:out value="${f.password}"/>"/></td></tr>
</table>
<input type="submit" value="Save"/> <a href="authenticator.home.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/auth/authenticator_list.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
