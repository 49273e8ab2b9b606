<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of GlobalSettingsAction: the form frmGlobalSettings, posted to GlobalSettingsSaveAction. --%>
<h2>Global settings</h2>
<c:set var="f" value="${requestScope.frmGlobalSettings}"/>
<c:if test="${not empty requestScope['fenmeto.status.report.on']}">
	<p>The status reporter is <c:out value="${requestScope['fenmeto.status.report.on'] == 'true' ? 'running' : 'stopped'}"/>.</p>
</c:if>
<form action="global.settings.save.syn" method="post">
	<table>
	<tr><td>Directory query:</td><td><input type="text" name="ldapQuery" size="60" value="<c:out value="${f.ldapQuery}"/>"/></td></tr>
	<tr><td>Treat equal message ids as duplicates:</td><td><input type="checkbox" name="messageIdDuplicate" value="true" ${f.messageIdDuplicate ? 'checked="checked"' : ''}/></td></tr>
	<tr><td>Purge journal messages after (days):</td><td><input type="text" name="journalPurgeDays" value="<c:out value="${f.journalPurgeDays}"/>"/></td></tr>
	<tr><td>Transfer path:</td><td><input type="text" name="transferPath" size="60" value="<c:out value="${f.transferPath}"/>"/></td></tr>
	<tr><td>Header:</td><td><input type="text" name="mrHeader" value="<c:out value="${f.mrHeader}"/>"/></td></tr>
	<tr><td>Header check (days):</td><td><input type="text" name="headerCheckDays" value="<c:out value="${f.headerCheckDays}"/>"/></td></tr>
	<tr><td>Status reporting on:</td><td><input type="checkbox" name="statusReportingOn" value="true" ${f.statusReportingOn ? 'checked="checked"' : ''}/></td></tr>
	<tr><td>Status report wait (ms):</td><td><input type="text" name="statusReportWait" value="<c:out value="${f.statusReportWait}"/>"/></td></tr>
	<tr><td>Log level:</td><td><select name="logLevel">
		<c:forEach var="level" items="MINIMUM,NORMAL,DEBUG,OFF">
			<option value="${level}" ${level == f.logLevel ? 'selected="selected"' : ''}>${level}</option>
		</c:forEach>
	</select></td></tr>
	</table>
	<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
