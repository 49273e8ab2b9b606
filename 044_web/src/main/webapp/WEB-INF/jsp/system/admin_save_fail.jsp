<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="bean" uri="http://struts.apache.org/tags-bean" %>
<%-- View of AdminSaveAction (fail): the current password is wrong, or the new password is empty or differs from its confirmation. --%>
<h2>Administrator</h2>
<c:set var="f" value="${requestScope.frmAdmin}"/>
<p class="error"><c:choose>
	<c:when test="${empty f.newPassword or f.newPassword != f.confirmPassword}"><bean:message key="errors.passwordMismatch"/></c:when>
	<c:otherwise><bean:message key="errors.passwordInvalid"/></c:otherwise>
</c:choose> The password was not changed.</p>
<p><a href="admin.form.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
