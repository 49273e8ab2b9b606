<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of CacheFlushHomeAction. --%>
<h2>Caches</h2>
<p>Flushing pauses the services for up to 30 seconds, then empties the database, hotfix and system message caches.</p>
<form action="cache.flush.syn" method="post"><input type="submit" value="Flush caches"/></form>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
