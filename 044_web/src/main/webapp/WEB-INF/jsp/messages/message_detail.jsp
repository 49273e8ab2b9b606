<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Message</h2>
<c:set var="m" value="${requestScope['fenmeto.message']}"/>
<c:if test="${empty m}"><p class="error">No such message.</p></c:if>
<c:if test="${not empty m}">
<table border="1" cellpadding="4" cellspacing="0">
<tr><td>Id</td><td>${m.id}</td></tr>
<tr><td>Subject</td><td><c:out value="${m.subject}"/></td></tr>
<tr><td>From</td><td><c:out value="${m.senderName}"/> &lt;<c:out value="${m.senderAddress}"/>&gt;</td></tr>
<tr><td>Message-ID</td><td><c:out value="${m.messageId}"/></td></tr>
<tr><td>Mailbox</td><td><c:if test="${not empty m.mailbox}"><a href="mailbox.edit.syn?id=${m.mailbox.id}"><c:out value="${m.mailbox.emailAddress}"/></a></c:if></td></tr>
<tr><td>Sent</td><td>${m.dateSent}</td></tr>
<tr><td>Received</td><td>${m.dateReceived}</td></tr>
<tr><td>Size</td><td>${m.bytes}</td></tr>
<tr><td>State</td><td>${m.archived ? 'archived' : ''} ${m.failed ? 'failed' : ''} ${m.duplicate ? 'duplicate' : ''} ${m.abandoned ? 'abandoned' : ''} ${m.lost ? 'lost' : ''}</td></tr>
<tr><td>Transfer attempts</td><td>${m.transferAttempts}</td></tr>
<c:if test="${m.abandoned}"><tr><td>Abandoned because</td><td><c:out value="${m.abandonedReason}"/></td></tr></c:if>
<tr><td>Path</td><td><c:out value="${m.imported ? m.localPath : m.remotePath}"/></td></tr>
</table>
<p><a href="message.source.render.syn?id=${m.id}">Show the source</a> | <a href="message.source.render.syn?id=${m.id}&d=true">Download</a>
<c:if test="${m.failed}"> | <a href="retry.failed.message.syn?id=${m.id}">Retry</a></c:if></p>
</c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
