<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Access denied</h2>
<p class="error">Your role may not run this action.</p>
<p><a href="init.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
