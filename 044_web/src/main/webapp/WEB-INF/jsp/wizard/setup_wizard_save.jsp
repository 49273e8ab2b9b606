<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- View of SetupWizardSaveAction (/setup.wizard.save): mail server, journal and directory servers saved. --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Exchange setup saved</h2>
<p class="info">Mail server <c:out value="${f.mailServerLabel}"/> at <c:out value="${f.mailServerHost}"/> was saved with its journal mailbox
	<c:out value="${f.journalMailbox}"/> and <c:out value="${fn:length(f.ldapServers)}"/> directory server(s).</p>
<p><a href="server.home.syn">Servers</a> | <a href="synchronize.now.syn">Synchronize now</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
