<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Hotfix</h2>
<p class="error">The hotfix or its file was not found.</p>
<p><a href="hotfix.home.syn">Back to the hotfixes</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
