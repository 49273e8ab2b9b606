<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="display" uri="http://displaytag.sf.net" %>
<h2>Find messages</h2>
<%@ include file="/WEB-INF/jsp/messages/find_form.jspf" %>
<display:table id="message" name="${requestScope['fenmeto.message.list']}">
	<display:setProperty name="basic.msg.empty_list">No message matches.</display:setProperty>
<%@ include file="/WEB-INF/jsp/messages/message_columns.jspf" %>
</display:table>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
