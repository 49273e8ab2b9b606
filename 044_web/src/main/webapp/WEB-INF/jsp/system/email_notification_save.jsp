<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of EmailNotificationSaveAction. --%>
<h2>E-mail notification</h2>
<p class="info">The e-mail notification settings were saved.</p>
<%@ include file="/WEB-INF/jsp/system/email_test.jspf" %>
<p><a href="email.notification.edit.syn">Back to the e-mail notification settings</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
