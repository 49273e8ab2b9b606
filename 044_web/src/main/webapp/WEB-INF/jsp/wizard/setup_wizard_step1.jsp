<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- View of SetupWizardStep1Action (/setup.wizard.step1): the mail server type of frmExchangeSetup. --%>
<c:set var="f" value="${sessionScope.frmExchangeSetup}"/>
<h2>Exchange setup wizard: 1. Mail server type</h2>
<form action="setup.wizard.step2.syn" method="post">
	Type:
	<select name="mailServerTypeId">
		<c:forEach var="t" items="EXCHANGE2000:MS Exchange 2000,EXCHANGE2003:MS Exchange 2003,SBS2003:MS Small Business Server 2003,EXCHANGE2007:MS Exchange 2007 (Windows 2003),EXCHANGE2007EWS:MS Exchange 2007 EWS (Windows 2008),SBS2008EWS:MS Small Business Server 2008 (EWS),EXCHANGE2010EWS:MS Exchange 2010 EWS (Windows 2008)">
			<c:set var="id" value="${fn:substringBefore(t, ':')}"/>
			<option value="${id}" <c:if test="${f.mailServerTypeId == id}">selected="selected"</c:if>>${fn:substringAfter(t, ':')}</option>
		</c:forEach>
	</select>
	<input type="submit" value="Next"/> <a href="setup.wizard.start.syn">Cancel</a>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
