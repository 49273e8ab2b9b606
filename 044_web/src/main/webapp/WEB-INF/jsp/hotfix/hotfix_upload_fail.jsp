<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Upload a hotfix</h2>
<p class="error">The upload was refused: choose a hotfix file whose name ends in .fix.</p>
<p><a href="hotfix.home.syn">Back to the hotfixes</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
