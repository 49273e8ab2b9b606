<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SetupWizardStartAction (/setup.wizard.start): req journal.server.list; the wizard's session form
     frmExchangeSetup starts anew at step 1. --%>
<h2>Exchange setup wizard</h2>
<p>Set up a new mail server: <a href="setup.wizard.step1.syn?edit=true">Start</a></p>
<c:if test="${not empty requestScope['fenmeto.journal.server.list']}">
<p>Or change a mail server:</p>
<ul>
	<c:forEach var="s" items="${requestScope['fenmeto.journal.server.list']}">
		<li><a href="setup.wizard.step1.syn?mailServerId=${s.id}"><c:out value="${s.name}"/></a> (<c:out value="${s.host}"/>)
			| <a href="setup.wizard.step4.syn?edit=true&amp;mailServerId=${s.id}">its directory servers</a></li>
	</c:forEach>
</ul>
</c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
