<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Message source</h2>
<p class="error">The mail server refused access to the message with this account.</p>
<%@ include file="/WEB-INF/jsp/messages/credentials.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
