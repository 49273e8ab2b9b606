<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SetupWizardMailServerSaveAction (/setup.wizard.mail.server.save). --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Mail server saved</h2>
<p class="info">Mail server <c:out value="${f.mailServerLabel}"/> at <c:out value="${f.mailServerHost}"/> was saved.</p>
<p><a href="setup.wizard.step4.syn">Directory servers</a> | <a href="server.home.syn">Servers</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
