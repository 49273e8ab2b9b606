<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerDomainAction (/mail.server.domain): req journal.server, server.domain.list, ldap.server.list. --%>
<c:set var="server" value="${requestScope['fenmeto.journal.server']}"/>
<h2>E-mail domains of <c:out value="${server.name}"/></h2>
<form action="mail.server.domain.save.syn" method="post">
<input type="hidden" name="id" value="${server.id}"/>
<%@ include file="/WEB-INF/jsp/server/domain_rows.jspf" %>
<p>Directory servers:
	<c:forEach var="l" items="${requestScope['fenmeto.ldap.server.list']}"><c:out value="${l.name}"/> (<c:out value="${l.host}"/>) </c:forEach>
	<a href="javascript:void(ajax('mail.server.domains.ajax.syn?merge=true&id=${server.id}', null, addDomains))">Look up domains</a>
	<span id="lookupState"></span></p>
<input type="submit" value="Save"/> <a href="server.home.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
