<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of CacheFlushAction. --%>
<h2>Caches</h2>
<p class="info">The caches were flushed.</p>
<p><a href="cache.flush.home.syn">Back</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
