<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="html" uri="http://struts.apache.org/tags-html" %>
<%-- View of AutoBackupHomeAction: the form frmAutoBackup, posted to AutoBackupSaveAction; its validation.xml refusals come back here. --%>
<h2>Automatic backup</h2>
<c:set var="f" value="${requestScope.frmAutoBackup}"/>
<p>Automatic backup is <b>${requestScope['fenmeto.auto.backup.enabled'] ? 'on' : 'off'}</b>.
<c:if test="${requestScope['fenmeto.auto.backup.enabled'] and not empty requestScope['fenmeto.auto.backup.next.run']}">
	Next run: <c:out value="${requestScope['fenmeto.auto.backup.next.run']}"/></c:if></p>
<html:errors/>
<form action="auto.backup.save.syn" method="post">
	<table>
	<tr><td>Back up automatically:</td><td><input type="checkbox" name="backupScheduleEnabled" value="true" ${f.backupScheduleEnabled ? 'checked="checked"' : ''}/></td></tr>
	<tr><td>Every (minutes):</td><td><input type="text" name="backupIntervalMinutes" value="<c:out value="${f.backupIntervalMinutes}"/>"/></td></tr>
	<tr><td>Keep backups for (days, 0 keeps all):</td><td><input type="text" name="backupLifeSpanDays" value="<c:out value="${f.backupLifeSpanDays}"/>"/></td></tr>
	<tr><td>First run at:</td><td>
		<input type="text" name="runAtHour" size="2" value="<c:out value="${f.runAtHour}"/>"/> :
		<input type="text" name="runAtMinutes" size="2" value="<c:out value="${f.runAtMinutes}"/>"/>
		<select name="runAtTodayTomorrow">
			<option value="1" ${f.runAtTodayTomorrow == 1 ? 'selected="selected"' : ''}>today</option>
			<option value="2" ${f.runAtTodayTomorrow == 2 ? 'selected="selected"' : ''}>tomorrow</option>
		</select></td></tr>
	</table>
	<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
