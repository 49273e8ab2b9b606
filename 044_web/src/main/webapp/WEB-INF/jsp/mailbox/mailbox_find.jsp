<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Find mailboxes</h2>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_menu.jspf" %>
<c:set var="boxes" value="${requestScope['fenmeto.mailbox.list']}"/>
<c:if test="${empty boxes}"><p>No mailbox matches.</p></c:if>
<c:if test="${not empty boxes}"><%@ include file="/WEB-INF/jsp/mailbox/mailbox_rows.jspf" %></c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
