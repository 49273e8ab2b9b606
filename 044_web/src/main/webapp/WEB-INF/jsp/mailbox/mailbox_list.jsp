<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Mailboxes</h2>
<%@ include file="/WEB-INF/jsp/mailbox/mailbox_menu.jspf" %>
<c:set var="boxes" value="${requestScope['fenmeto.mailbox.list']}"/>
<c:if test="${empty boxes}"><p>No mailboxes.</p></c:if>
<c:if test="${not empty boxes}"><%@ include file="/WEB-INF/jsp/mailbox/mailbox_rows.jspf" %></c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
