<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- a fixed locale: the numbers post back as plain integers and the dates print in one pattern, whatever the browser sends --%>
<fmt:setLocale value="en_US"/>
<%-- View of SynchronizationTimerSaveAction (/synchronization.timer.save): the schedules, first start times and next
     run times it sets after the commit (ldap, mail and contact start times under *.scheduled.scheduled.time). --%>
<h2>Synchronizer timers saved</h2>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Synchronizer</th><th>Every</th><th>First start</th><th>Next run</th></tr>
	<tr><td>Journal</td><td><c:out value="${requestScope['fenmeto.journal.schedule']}"/></td>
		<td><fmt:formatDate value="${requestScope['fenmeto.journal.scheduled.sync.time']}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><fmt:formatDate value="${requestScope['fenmeto.journal.next.sync.time']}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	<tr><td>Directory</td><td><c:out value="${requestScope['fenmeto.ldap.schedule']}"/></td>
		<td><fmt:formatDate value="${requestScope['fenmeto.ldap.scheduled.scheduled.time']}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><fmt:formatDate value="${requestScope['fenmeto.ldap.next.sync.time']}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	<tr><td>Mailboxes</td><td><c:out value="${requestScope['fenmeto.mail.schedule']}"/></td>
		<td><fmt:formatDate value="${requestScope['fenmeto.mail.scheduled.scheduled.time']}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><fmt:formatDate value="${requestScope['fenmeto.mail.next.sync.time']}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
	<tr><td>Contacts</td><td><c:out value="${requestScope['fenmeto.contact.schedule']}"/></td>
		<td><fmt:formatDate value="${requestScope['fenmeto.contact.scheduled.scheduled.time']}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><fmt:formatDate value="${requestScope['fenmeto.contact.next.sync.time']}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
</table>
<p><a href="synchronization.timer.syn">Synchronizer timers</a> | <a href="synchronization.home.syn">Synchronizers</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
