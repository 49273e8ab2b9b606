<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Log in</h2>
<c:if test="${requestScope['javax.servlet.forward.servlet_path'] == '/login.syn'}">
	<p class="error">Login refused: the user name or password is wrong.</p>
</c:if>
<form action="login.syn" method="post">
	<table>
	<tr><td>User name:</td><td><input type="text" name="username" value="admin"/></td></tr>
	<tr><td>Password:</td><td><input type="password" name="password"/></td></tr>
	</table>
	<input type="submit" value="Log in"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
