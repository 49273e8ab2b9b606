<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SystemMessageSaveAction. --%>
<h2>System messages</h2>
<p class="info">The system message settings were saved.</p>
<p><a href="system.message.home.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
