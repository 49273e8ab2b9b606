<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Excluded folders</h2>
<c:if test="${requestScope['fenmeto.saved']}"><p class="info">Saved.</p></c:if>
<jsp:include page="/WEB-INF/jsp/synchronization/excluded_folder_form.jsp"/>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
