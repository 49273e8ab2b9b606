<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="display" uri="http://displaytag.sf.net" %>
<h2>Failed messages</h2>
<p>${requestScope['fenmeto.message.list.size']} failed messages. <a href="retry.failed.messages.syn">Retry all</a> | <a href="find.message.home.syn">Find messages</a></p>
<display:table id="message" name="${requestScope['fenmeto.message.list']}" partialList="true"
		size="${requestScope['fenmeto.message.list.size']}" pagesize="${requestScope['fenmeto.message.list.max']}"
		requestURI="list.failed.messages.syn">
<%@ include file="/WEB-INF/jsp/messages/message_columns.jspf" %>
	<display:column><a href="retry.failed.message.syn?id=${message.id}">Retry</a></display:column>
</display:table>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
