<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of GlobalSettingsSaveAction. --%>
<h2>Global settings</h2>
<p class="info">The global settings were saved.</p>
<p><a href="global.settings.syn">Back to the global settings</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
