<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- View of SetupWizardStep5Action (/setup.wizard.step5): the journal mailbox and domains of frmExchangeSetup;
     req journal.server, server.domain.list and ldap.server.list (the enabled directory servers). Posts to the
     wizard's save, which saves mail server, journal and directory servers together. --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Exchange setup wizard: 5. Journaling</h2>
<form action="setup.wizard.save.syn" method="post">
<table>
	<tr><td>Journal mailbox:</td><td><input type="text" name="journalMailbox" value="<c:out value="${f.journalMailbox}"/>"/></td></tr>
	<tr><td>Use the mail server's credentials:</td><td><input type="checkbox" name="journalLinkAuthenticator" value="true" <c:if test="${f.journalLinkAuthenticator}">checked="checked"</c:if>/></td></tr>
	<tr><td>or Domain:</td><td><input type="text" name="journalDomain" value="<c:out value="${f.journalDomain}"/>"/></td></tr>
	<tr><td>User:</td><td><input type="text" name="journalUsername" value="<c:out value="${f.journalUsername}"/>"/></td></tr>
	<tr><td>Password:</td><td><input type="password" name="journalPassword" value="<c:out value="${f.journalPassword}"/>"/></td></tr>
	<tr><td>Journaling active:</td><td><input type="checkbox" name="mailServerJournalActive" value="true" <c:if test="${f.mailServerJournalActive}">checked="checked"</c:if>/></td></tr>
	<tr><td>Envelope journaling:</td><td><input type="checkbox" name="mailServerEnvelopeJournaling" value="true" <c:if test="${f.mailServerEnvelopeJournaling}">checked="checked"</c:if>/></td></tr>
	<tr><td>SSL:</td><td><input type="checkbox" name="mailServerOwaSSL" value="true" <c:if test="${f.mailServerOwaSSL}">checked="checked"</c:if>/></td></tr>
	<tr><td>Delete archived journal messages:</td><td><input type="checkbox" name="mailServerDeleteArchivedJournal" value="true" <c:if test="${f.mailServerDeleteArchivedJournal}">checked="checked"</c:if>/></td></tr>
	<tr><td>Internal mail only:</td><td><select name="mailServerArchiveInternalOnly">
		<option value="true">Yes</option><option value="false" <c:if test="${!f.mailServerArchiveInternalOnly}">selected="selected"</c:if>>No</option>
	</select></td></tr>
</table>
<p>Directory servers: <c:forEach var="l" items="${requestScope['fenmeto.ldap.server.list']}"><c:out value="${l.host}"/>:<c:out value="${l.port}"/> </c:forEach></p>
<p>E-mail domains:</p>
<%@ include file="/WEB-INF/jsp/wizard/form_domains.jspf" %>
<%-- the directory servers' ticks of step 4 are read again by the save --%>
<c:forEach var="l" items="${f.ldapServers}" varStatus="i">
	<c:if test="${l.directoryServerEnabled}"><input type="hidden" name="ldapServer[${i.index}].directoryServerEnabled" value="true"/></c:if>
	<c:if test="${l.directoryLinkAuthenticator}"><input type="hidden" name="ldapServer[${i.index}].directoryLinkAuthenticator" value="true"/></c:if>
	<c:if test="${l.useDirectoryAuthenticatorDomain}"><input type="hidden" name="ldapServer[${i.index}].useDirectoryAuthenticatorDomain" value="true"/></c:if>
</c:forEach>
<input type="submit" value="Save"/> <a href="setup.wizard.step4.syn?back=true">Back</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
