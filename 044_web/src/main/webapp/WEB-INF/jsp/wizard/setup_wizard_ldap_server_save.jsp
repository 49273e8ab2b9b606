<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SetupWizardLdapServerSaveAction (/setup.wizard.ldap.server.save). --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Directory servers saved</h2>
<ul>
	<c:forEach var="l" items="${f.ldapServers}"><li><c:out value="${l.directoryServerLabel}"/> at <c:out value="${l.directoryServerHost}"/>:<c:out value="${l.directoryServerPort}"/></li></c:forEach>
</ul>
<%-- step 5 reads the directory servers' ticks again, so they are posted as setup_wizard_step5.jsp posts them --%>
<form action="setup.wizard.step5.syn" method="post">
<c:forEach var="l" items="${f.ldapServers}" varStatus="i">
	<c:if test="${l.directoryServerEnabled}"><input type="hidden" name="ldapServer[${i.index}].directoryServerEnabled" value="true"/></c:if>
	<c:if test="${l.directoryLinkAuthenticator}"><input type="hidden" name="ldapServer[${i.index}].directoryLinkAuthenticator" value="true"/></c:if>
	<c:if test="${l.useDirectoryAuthenticatorDomain}"><input type="hidden" name="ldapServer[${i.index}].useDirectoryAuthenticatorDomain" value="true"/></c:if>
</c:forEach>
<p><input type="submit" value="Journaling"/> | <a href="server.home.syn">Servers</a></p>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
