<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of AllConfigSaveAction. --%>
<h2>Application properties</h2>
<p class="info">The application properties were saved.</p>
<p><a href="all.config.home.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
