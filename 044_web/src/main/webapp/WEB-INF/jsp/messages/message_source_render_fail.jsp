<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Message source</h2>
<p>The source is read from the mail server: enter an account that may read the mailbox.</p>
<%@ include file="/WEB-INF/jsp/messages/credentials.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
