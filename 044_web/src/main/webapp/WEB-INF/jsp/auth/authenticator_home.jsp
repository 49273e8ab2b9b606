<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of AuthenticatorHomeAction (/authenticator.home): req authenticator.list, and warning when servers have none. --%>
<h2>Credentials</h2>
<c:if test="${requestScope['fenmeto.warning'] == 'true'}"><p class="error">Servers are set up but no credentials are.</p></c:if>
<%@ include file="/WEB-INF/jsp/auth/authenticator_list.jspf" %>
<p><a href="authenticator.edit.syn">Add credentials</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
