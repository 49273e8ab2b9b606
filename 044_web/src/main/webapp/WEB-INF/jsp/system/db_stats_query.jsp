<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of DBStatsQueryAction: the Hibernate statistics (queryStats) of the query q. --%>
<h2>Query statistics</h2>
<c:set var="qs" value="${requestScope.queryStats}"/>
<c:choose>
<c:when test="${empty qs}"><p>No query was given, or Hibernate statistics are not enabled.</p></c:when>
<c:otherwise>
<p><c:out value="${requestScope.q}"/></p>
<table>
<tr><td>Runs:</td><td>${qs.executionCount}</td></tr>
<tr><td>Rows:</td><td>${qs.executionRowCount}</td></tr>
<tr><td>Time (ms) average / min / max:</td><td>${qs.executionAvgTime} / ${qs.executionMinTime} / ${qs.executionMaxTime}</td></tr>
<tr><td>Cache hits / misses / puts:</td><td>${qs.cacheHitCount} / ${qs.cacheMissCount} / ${qs.cachePutCount}</td></tr>
</table>
</c:otherwise>
</c:choose>
<p><a href="db.stats.home.syn">Back to the database statistics</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
