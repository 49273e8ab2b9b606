<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- View of SetupWizardStep3aAction (/setup.wizard.step3a): the e-mail domains; req server.domain.list and
     ldap.server.list of a saved server. A saved server's mail settings can be saved here. --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Exchange setup wizard: 3a. E-mail domains</h2>
<form action="setup.wizard.step4.syn" method="post">
<%@ include file="/WEB-INF/jsp/wizard/form_domains.jspf" %>
<input type="submit" value="Next"/>
<c:if test="${not empty f.mailServerId}"><input type="submit" value="Save the mail server" onclick="this.form.action='setup.wizard.mail.server.save.syn'"/></c:if>
<a href="setup.wizard.step3.syn?back=true">Back</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
