<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of DBStatsHomeAction: memory pools (pools), database metadata (dbmetadata) and Hibernate statistics (dbstats, only when enabled). --%>
<h2>Database statistics</h2>
<c:set var="m" value="${requestScope.dbmetadata}"/>
<h3>Database</h3>
<c:choose>
<c:when test="${empty m}"><p>The database metadata could not be read.</p></c:when>
<c:otherwise>
<table>
<tr><td>Product:</td><td><c:out value="${m.databaseProductName} ${m.databaseProductVersion}"/></td></tr>
<tr><td>Driver:</td><td><c:out value="${m.driverName} ${m.driverVersion}"/></td></tr>
<tr><td>URL:</td><td><c:out value="${m.URL}"/></td></tr>
<tr><td>User:</td><td><c:out value="${m.userName}"/></td></tr>
</table>
</c:otherwise>
</c:choose>
<c:set var="s" value="${requestScope.dbstats}"/>
<h3>Hibernate</h3>
<c:choose>
<c:when test="${empty s}"><p>Hibernate statistics are not enabled.</p></c:when>
<c:otherwise>
<table>
<tr><td>Sessions opened / closed:</td><td>${s.sessionOpenCount} / ${s.sessionCloseCount}</td></tr>
<tr><td>Connections asked for:</td><td>${s.connectCount}</td></tr>
<tr><td>Transactions (successful):</td><td>${s.transactionCount} (${s.successfulTransactionCount})</td></tr>
<tr><td>Statements prepared / closed:</td><td>${s.prepareStatementCount} / ${s.closeStatementCount}</td></tr>
<tr><td>Flushes:</td><td>${s.flushCount}</td></tr>
<tr><td>Entities loaded / fetched / inserted / updated / deleted:</td><td>${s.entityLoadCount} / ${s.entityFetchCount} / ${s.entityInsertCount} / ${s.entityUpdateCount} / ${s.entityDeleteCount}</td></tr>
<tr><td>Collections loaded / fetched:</td><td>${s.collectionLoadCount} / ${s.collectionFetchCount}</td></tr>
<tr><td>Queries run:</td><td>${s.queryExecutionCount}</td></tr>
<tr><td>Slowest query (ms):</td><td>${s.queryExecutionMaxTime} <c:out value="${s.queryExecutionMaxTimeQueryString}"/></td></tr>
<tr><td>Second-level cache hits / misses / puts:</td><td>${s.secondLevelCacheHitCount} / ${s.secondLevelCacheMissCount} / ${s.secondLevelCachePutCount}</td></tr>
</table>
<h4>Queries</h4>
<ul>
<c:forEach var="q" items="${s.queries}">
<c:url var="u" value="db.stats.query.syn"><c:param name="q" value="${q}"/></c:url>
<li><a href="${u}"><c:out value="${q}"/></a></li>
</c:forEach>
</ul>
</c:otherwise>
</c:choose>
<h3>Memory pools</h3>
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Pool</th><th>Type</th><th>Used</th><th>Committed</th><th>Max</th></tr>
<c:forEach var="p" items="${requestScope.pools}">
<tr><td><c:out value="${p.name}"/></td><td><c:out value="${p.type}"/></td><td>${p.usage.used}</td><td>${p.usage.committed}</td><td>${p.usage.max}</td></tr>
</c:forEach>
</table>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
