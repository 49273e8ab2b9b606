<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerJournalAction (/mail.server.journal): frmMailServerJournal, req journal.server,
     authenticator.list, server.domain.list, ldap.server.list. --%>
<c:set var="server" value="${requestScope['fenmeto.journal.server']}"/>
<c:set var="f" value="${requestScope.frmMailServerJournal}"/>
<h2>Journal mailbox of <c:out value="${server.name}"/></h2>
<form action="mail.server.journal.save.syn" method="post">
<input type="hidden" name="id" value="<c:out value="${f.id}"/>"/>
<table>
	<tr><td>Journal mailbox:</td><td><input type="text" name="journalMailbox" value="<c:out value="${f.journalMailbox}"/>"/></td></tr>
	<tr><td>Credentials:</td><td><select name="journalAuthenticatorId">
		<option value="">(none)</option>
		<c:forEach var="a" items="${requestScope['fenmeto.authenticator.list']}">
			<option value="${a.id}" <c:if test="${f.journalAuthenticatorId == a.idAsString}">selected="selected"</c:if>><c:out value="${a.domain}"/>\<c:out value="${a.username}"/></option>
		</c:forEach>
	</select></td></tr>
	<tr><td>Delete archived journal messages:</td><td><input type="checkbox" name="journalDelete" value="true" <c:if test="${f.journalDelete}">checked="checked"</c:if>/></td></tr>
	<tr><td>Internal mail only:</td><td><select name="internalOnly">
		<option value="true">Yes</option>
		<option value="false" <c:if test="${f.internalOnly == 'false'}">selected="selected"</c:if>>No</option>
	</select></td></tr>
</table>
<p>E-mail domains:</p>
<%@ include file="/WEB-INF/jsp/server/domain_rows.jspf" %>
<p><a href="javascript:void(ajax('mail.server.domains.ajax.syn?merge=true&id=${server.id}', null, addDomains))">Look up domains</a>
	<span id="lookupState"></span></p>
<input type="submit" value="Save"/> <a href="server.home.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
