<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of EmptyAuthenticatedAction (/empty.authenticated): nothing of its own, only the page top with its menu once the checks have passed. --%>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
