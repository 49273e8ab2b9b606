<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Licence</h2>
<c:if test="${param.licenceKey != null}">
	<p class="error">The key was not accepted.</p>
</c:if>
<form action="licence.save.syn" method="post">
	Licence key: <input type="text" name="licenceKey" size="40"/>
	<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
