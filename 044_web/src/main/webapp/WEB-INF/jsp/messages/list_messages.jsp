<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="display" uri="http://displaytag.sf.net" %>
<c:set var="type" value="${empty param.type ? 'all' : param.type}"/>
<h2>Messages (<c:out value="${type}"/>)</h2>
<c:set var="mailboxId" value="${requestScope['fenmeto.mailbox.id']}"/>
<p><a href="mailbox.edit.syn?id=<c:out value="${mailboxId}"/>">Mailbox</a> |
<c:forEach var="t" items="all,failed,lost,duplicate,abandoned"><a href="list.messages.syn?mailboxId=<c:out value="${mailboxId}"/>&type=${t}">${t}</a> </c:forEach></p>
<c:if test="${not empty requestScope['fenmeto.message.list.size']}">
<p>${requestScope['fenmeto.message.list.size']} messages.</p>
<display:table id="message" name="${requestScope['fenmeto.message.list']}" partialList="true"
		size="${requestScope['fenmeto.message.list.size']}" pagesize="${requestScope['fenmeto.message.list.max']}"
		requestURI="list.messages.syn">
<%@ include file="/WEB-INF/jsp/messages/message_columns.jspf" %>
</display:table>
</c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
