<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerSetupAction (/mail.server.setup): yes goes on to the mail server detail. --%>
<h2>Mail server setup</h2>
<form action="mail.server.setup.syn" method="post">
	<p>Set up a mail server now?</p>
	<input type="hidden" name="yes" value="true"/>
	<input type="submit" value="Yes"/> <a href="server.home.syn">No</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
