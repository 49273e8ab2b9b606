<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- View of SystemMessageHomeAction: unread messages, or with "all" every message not deleted; the count is that of the other list. --%>
<h2>System messages</h2>
<c:set var="f" value="${requestScope.frmSystemMessages}"/>
<c:set var="count" value="${requestScope['fenmeto.message.count']}"/>
<c:choose>
	<c:when test="${empty param.all}"><p><b>Unread</b> | <a href="system.message.home.syn?all=true">All (<c:out value="${count}"/>)</a></p></c:when>
	<c:otherwise><p><a href="system.message.home.syn">Unread (<c:out value="${count}"/>)</a> | <b>All</b></p></c:otherwise>
</c:choose>
<table border="1" cellpadding="4" cellspacing="0">
	<tr><th>Summary</th><th>Importance</th><th>Sent</th><th>Read</th><th></th></tr>
	<c:forEach var="m" items="${requestScope['fenmeto.message.list']}">
	<tr>
		<td><a href="system.message.read.syn?id=<c:out value="${m.idAsString}"/>"><c:out value="${m.summary}"/></a></td>
		<td><c:out value="${m.importance}"/></td>
		<td><fmt:formatDate value="${m.dateSent}" pattern="yyyy-MM-dd HH:mm"/></td>
		<td><c:out value="${m.read ? 'yes' : 'no'}"/></td>
		<td><a href="system.message.delete.syn?id=<c:out value="${m.idAsString}"/>" onclick="return confirm('Delete this message?')">Delete</a></td>
	</tr>
	</c:forEach>
	<c:if test="${empty requestScope['fenmeto.message.list']}"><tr><td colspan="5">No messages.</td></tr></c:if>
</table>
<form action="system.message.save.syn" method="post">
	<fieldset>
	<legend>Settings</legend>
	<input type="checkbox" name="checkEnabled" value="true" <c:if test="${f.checkEnabled}">checked="checked"</c:if>/> Check for new system messages<br/>
	<input type="checkbox" name="emailMessages" value="true" <c:if test="${f.emailMessages}">checked="checked"</c:if>/> E-mail new messages<br/>
	<input type="checkbox" name="markAsRead" value="true" <c:if test="${f.markAsRead}">checked="checked"</c:if>/> Mark e-mailed messages as read<br/>
	<input type="submit" value="Save"/>
	</fieldset>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
