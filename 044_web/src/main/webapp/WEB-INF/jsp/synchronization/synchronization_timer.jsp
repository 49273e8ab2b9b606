<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- View of SynchronizationTimerAction (/synchronization.timer): frmGlobalSettings with the intervals (ms) and
     first start times, req global.settings. --%>
<c:set var="f" value="${requestScope.frmGlobalSettings}"/>
<h2>Synchronizer timers</h2>
<form action="synchronization.timer.save.syn" method="post">
<table>
	<tr><th>Synchronizer</th><th>Every</th><th>Starting at</th></tr>
	<c:set var="label" value="Journal"/><c:set var="n" value="journal"/><c:set var="tt" value="journalSynchronizeStartTodayTomorrow"/>
	<%@ include file="/WEB-INF/jsp/synchronization/timer_row.jspf" %>
	<c:set var="label" value="Directory"/><c:set var="n" value="ldap"/><c:set var="tt" value="ldapServerSynchronizeStartTodayTomorrow"/>
	<%@ include file="/WEB-INF/jsp/synchronization/timer_row.jspf" %>
	<c:set var="label" value="Mailboxes"/><c:set var="n" value="mailServer"/><c:set var="tt" value="mailServerSynchronizeStartTodayTomorrow"/>
	<%@ include file="/WEB-INF/jsp/synchronization/timer_row.jspf" %>
	<c:set var="label" value="Contacts"/><c:set var="n" value="contact"/><c:set var="tt" value="contactSynchronizeStartTodayTomorrow"/>
	<%@ include file="/WEB-INF/jsp/synchronization/timer_row.jspf" %>
</table>
<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
