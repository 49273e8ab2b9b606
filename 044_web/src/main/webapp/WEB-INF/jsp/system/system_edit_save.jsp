<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SystemEditSaveAction. --%>
<h2>Protocol adapters</h2>
<p class="info">The protocol adapters were saved.</p>
<p><a href="system.edit.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
