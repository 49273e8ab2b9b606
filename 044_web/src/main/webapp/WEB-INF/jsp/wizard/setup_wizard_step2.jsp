<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- View of SetupWizardStep2Action (/setup.wizard.step2): the mail server of frmExchangeSetup; req
     journal.server.type.list and authenticator.list; sess journal.server.type. Step 3 reads the ticked
     mailServerEnabled, mailServerOwaSSL and mailServerArchiveNDR. --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Exchange setup wizard: 2. Mail server</h2>
<form action="setup.wizard.step3.syn" method="post">
<table>
	<tr><td>Type:</td><td><c:forEach var="t" items="${requestScope['fenmeto.journal.server.type.list']}"><c:if test="${t.idAsString == f.mailServerTypeId}"><c:out value="${t.name}"/></c:if></c:forEach></td></tr>
	<tr><td>Name:</td><td><input type="text" name="mailServerLabel" value="<c:out value="${f.mailServerLabel}"/>"/></td></tr>
	<tr><td>Host:</td><td><input type="text" name="mailServerHost" id="host" value="<c:out value="${f.mailServerHost}"/>"/></td></tr>
	<tr><td>Protocol:</td><td><select name="mailServerProtocol">
		<option value="EXCHANGE">Exchange (WebDAV)</option>
		<option value="EWS" <c:if test="${f.mailServerProtocol == 'EWS' || (empty f.mailServerProtocol && fn:endsWith(f.mailServerTypeId, 'EWS'))}">selected="selected"</c:if>>Exchange Web Services</option>
	</select></td></tr>
	<tr><td>Port:</td><td><input type="text" name="mailServerOwaPort" id="port" value="${f.mailServerOwaPort}"/></td></tr>
	<tr><td>Path:</td><td><input type="text" name="mailServerOwaPath" id="path" value="<c:out value="${f.mailServerOwaPath}"/>"/></td></tr>
	<tr><td>SSL:</td><td><input type="checkbox" name="mailServerOwaSSL" id="secure" value="true" <c:if test="${f.mailServerOwaSSL}">checked="checked"</c:if>/></td></tr>
	<tr><td>Form based login:</td><td><select name="mailServerOwaFormBasedAuth">
		<option value="false">No</option><option value="true" <c:if test="${f.mailServerOwaFormBasedAuth}">selected="selected"</c:if>>Yes</option>
	</select> <input type="text" name="mailServerOwaUri" value="<c:out value="${f.mailServerOwaUri}"/>"/></td></tr>
	<tr><td>Enabled:</td><td><input type="checkbox" name="mailServerEnabled" value="true" <c:if test="${f.mailServerEnabled}">checked="checked"</c:if>/></td></tr>
	<tr><td>Archive delivery reports:</td><td><input type="checkbox" name="mailServerArchiveNDR" value="true" <c:if test="${f.mailServerArchiveNDR}">checked="checked"</c:if>/></td></tr>
</table>
<p><a href="javascript:void(testConnection())">Test connection</a> <span id="connState"></span></p>
<input type="submit" value="Next"/> <a href="setup.wizard.step1.syn?back=true">Back</a>
</form>
<script type="text/javascript">
function v(id) { var e = document.getElementById(id); return encodeURIComponent(e.type == 'checkbox' ? String(e.checked) : e.value); }
function testConnection() {
	show('connState', 'Testing...');
	ajax('exchange.connection.ajax.syn', 'host=' + v('host') + '&path=' + v('path') + '&port=' + v('port') + '&secure=' + v('secure'),
		function(a) { show('connState', a == 'ACK' ? 'Connected' : a == 'NACK' ? 'No connection' : a); });
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
