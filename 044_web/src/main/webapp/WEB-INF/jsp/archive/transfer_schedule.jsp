<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%-- a fixed locale: the numbers post back as plain integers and the dates print in one pattern, whatever the browser sends --%>
<fmt:setLocale value="en_US"/>
<%-- View of TransferScheduleAction (/transfer.schedule): req transfer.rate.list, transfer.outbound.rate.list,
     transfer.maxrate and transfer.schedule.list (a bean a day, its rates the rate ids of hours 0-23).
     Posts rate1..rateN (kbit/s, every rate but the first) and h<day>-<hour> = rate id. --%>
<c:set var="rates" value="${requestScope['fenmeto.transfer.rate.list']}"/>
<h2>Transfer schedule</h2>
<form action="transfer.schedule.save.syn" method="post">
<h3>Rates (highest <c:out value="${requestScope['fenmeto.transfer.maxrate']}"/> kbit/s)</h3>
<table>
	<c:forEach var="r" items="${rates}" varStatus="s">
	<tr><td><c:out value="${r.label}"/>:</td><td>
		<c:choose>
			<c:when test="${s.first}"><fmt:formatNumber value="${r.bitRate / 1000}" pattern="0" groupingUsed="false"/> kbit/s</c:when>
			<c:otherwise>
				<fmt:formatNumber var="current" value="${r.bitRate / 1000}" pattern="0" groupingUsed="false"/>
				<select name="rate${s.index}">
					<c:set var="found" value="false"/>
					<c:forEach var="o" items="${requestScope['fenmeto.transfer.outbound.rate.list']}">
						<option value="${o}" <c:if test="${o == current}"><c:set var="found" value="true"/>selected="selected"</c:if>>${o}</option>
					</c:forEach>
					<c:if test="${!found}"><option value="${current}" selected="selected">${current}</option></c:if>
				</select> kbit/s
			</c:otherwise>
		</c:choose>
	</td></tr>
	</c:forEach>
</table>
<h3>Rate by day and hour</h3>
<table border="1" cellspacing="0" cellpadding="1">
	<tr><th>Day</th><c:forEach begin="0" end="23" var="h"><th>${h}</th></c:forEach></tr>
	<c:forEach var="day" items="${requestScope['fenmeto.transfer.schedule.list']}">
	<tr><td>${day.day}</td>
		<c:forEach var="rateId" items="${day.rates}" varStatus="h">
		<td><select name="h${day.day}-${h.index}">
			<c:forEach var="r" items="${rates}">
				<option value="${r.id}" <c:if test="${r.idAsString == rateId}">selected="selected"</c:if>><c:out value="${r.label}"/></option>
			</c:forEach>
		</select></td>
		</c:forEach>
	</tr>
	</c:forEach>
</table>
<input type="submit" value="Save"/>
</form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
