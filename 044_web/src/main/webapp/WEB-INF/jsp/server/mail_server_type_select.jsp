<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of MailServerTypeSelectAction (/mail.server.type.select): a chosen type goes on to the detail. --%>
<h2>Mail server type</h2>
<form action="mail.server.type.select.syn" method="post">
	Type:
	<select name="mailServerTypeId">
		<option value="EXCHANGE2000">MS Exchange 2000</option>
		<option value="EXCHANGE2003">MS Exchange 2003</option>
		<option value="SBS2003">MS Small Business Server 2003</option>
		<option value="EXCHANGE2007">MS Exchange 2007 (Windows 2003)</option>
		<option value="EXCHANGE2007EWS">MS Exchange 2007 EWS (Windows 2008)</option>
		<option value="SBS2008EWS">MS Small Business Server 2008 (EWS)</option>
		<option value="EXCHANGE2010EWS">MS Exchange 2010 EWS (Windows 2008)</option>
	</select>
	<input type="submit" value="Next"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
