<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SynchronizeNowAction (/synchronize.now): yes goes on to the synchronizers. --%>
<h2>Synchronize now</h2>
<form action="synchronize.now.syn" method="post">
	<p>The mail server is set up. Go to the synchronizers and start them now?</p>
	<input type="hidden" name="yes" value="true"/>
	<input type="submit" value="Yes"/> <a href="server.home.syn">No</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
