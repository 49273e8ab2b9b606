<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SetupWizardLdapServerSaveAction (/setup.wizard.ldap.server.save). --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Directory servers saved</h2>
<ul>
	<c:forEach var="l" items="${f.ldapServers}"><li><c:out value="${l.directoryServerLabel}"/> at <c:out value="${l.directoryServerHost}"/>:<c:out value="${l.directoryServerPort}"/></li></c:forEach>
</ul>
<p><a href="setup.wizard.step5.syn">Journaling</a> | <a href="server.home.syn">Servers</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
