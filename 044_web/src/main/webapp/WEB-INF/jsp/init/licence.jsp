<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Licence</h2>
<p>This installation has no valid licence. Enter a licence key or an evaluation key.</p>
<c:if test="${param.licenceKey != null}">
	<p class="error">The key was not accepted.</p>
</c:if>
<form action="init.licence.save.syn" method="post">
	Key: <input type="text" name="licenceKey" size="40"/>
	<input type="submit" value="Save"/>
</form>
<p><a href="logout.syn">Log out</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
