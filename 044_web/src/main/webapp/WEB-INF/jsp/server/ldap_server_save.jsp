<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of LdapServerSaveAction (/ldap.server.save). --%>
<h2>Directory server saved</h2>
<p class="info">Directory server <c:out value="${requestScope.frmLdapServer.name}"/> (<c:out value="${requestScope.frmLdapServer.host}"/>) saved.</p>
<p><a href="server.home.syn">Servers</a> | <a href="synchronize.now.syn">Synchronize now</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
