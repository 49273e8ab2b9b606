<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SetupNowAction (/setup.now): yes goes on to the mail server setup. --%>
<h2>Set up the mail server</h2>
<form action="setup.now.syn" method="post">
	<p>The archive server is set up. Set up the mail server now?</p>
	<input type="hidden" name="yes" value="true"/>
	<input type="submit" value="Yes"/> <a href="server.home.syn">No</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
