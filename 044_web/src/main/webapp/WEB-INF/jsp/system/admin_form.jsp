<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="html" uri="http://struts.apache.org/tags-html" %>
<%-- View of AdminFormAction: the form frmAdmin, posted to AdminSaveAction; AdminForm.validate refusals come back here. --%>
<h2>Administrator</h2>
<c:set var="f" value="${requestScope.frmAdmin}"/>
<html:errors/>
<form action="admin.save.syn" method="post">
	<input type="hidden" name="currentPort" value="<c:out value="${f.currentPort}"/>"/>
	<fieldset>
	<legend>Password</legend>
	<table>
	<tr><td>Current password:</td><td><input type="password" name="password"/></td></tr>
	<tr><td>New password:</td><td><input type="password" name="newPassword"/></td></tr>
	<tr><td>Confirm new password:</td><td><input type="password" name="confirmPassword"/></td></tr>
	</table>
	</fieldset>
	<fieldset>
	<legend>Service</legend>
	Port: <input type="text" name="tomcatPort" value="<c:out value="${f.tomcatPort}"/>"/> (takes effect when the service restarts)
	</fieldset>
	<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
