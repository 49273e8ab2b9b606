<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- View of SystemMessageReadAction: one message, now marked read. --%>
<h2>System message</h2>
<c:set var="m" value="${requestScope['fenmeto.message']}"/>
<table>
	<tr><td>Summary:</td><td><b><c:out value="${m.summary}"/></b></td></tr>
	<tr><td>Importance:</td><td><c:out value="${m.importance}"/></td></tr>
	<tr><td>Sent:</td><td><fmt:formatDate value="${m.dateSent}" pattern="yyyy-MM-dd HH:mm"/></td></tr>
</table>
<div style="white-space:pre-wrap"><c:out value="${m.message}"/></div>
<p><a href="system.message.delete.syn?id=<c:out value="${m.idAsString}"/>">Delete</a> | <a href="system.message.home.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
