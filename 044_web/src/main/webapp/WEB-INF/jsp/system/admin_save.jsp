<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of AdminSaveAction (success). --%>
<h2>Administrator</h2>
<p class="info">The administrator settings were saved. A new port takes effect when the service restarts.</p>
<p><a href="admin.form.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
