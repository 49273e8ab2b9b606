<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<c:set var="f" value="${requestScope.frmImportSource}"/>
<c:set var="source" value="${requestScope['fenmeto.importsource']}"/>
<h2>${empty f.id ? 'Add an import source' : 'Edit import source'}</h2>
<p><a href="import.source.home.syn">Import sources</a></p>
<%-- Only the save's duplicate answer shows a new form with a folder already filled in. --%>
<c:if test="${empty f.id and not empty f.folderPath}"><p class="error">This folder is already an import source.</p></c:if>
<form action="import.source.save.syn" method="post">
	<input type="hidden" name="id" value="<c:out value="${f.id}"/>"/>
	<table>
	<tr><td>Name:</td><td><input type="text" name="name" value="<c:out value="${f.name}"/>"/></td></tr>
	<tr><td>Folder:</td><td><input type="text" name="folderPath" size="60" value="<c:out value="${f.folderPath}"/>"/> <a href="folder.browse.syn" target="_blank">Browse</a></td></tr>
	<tr><td>Owner mailbox:</td><td><select name="ownerMailboxId"><option value="">(none)</option>
		<c:forEach var="b" items="${requestScope['fenmeto.mailbox.list']}"><option value="${b.id}" ${b.idAsString == f.ownerMailboxId ? 'selected="selected"' : ''}><c:out value="${b.emailAddress}"/></option></c:forEach>
	</select></td></tr>
	<tr><td>Messages sent in the last:</td><td><input type="text" name="oldestSentMonths" size="4" value="${f.oldestSentMonths}"/> months (0 = all)</td></tr>
	<tr><td></td><td>
		<input type="checkbox" name="includeSubFolders" ${f.includeSubFolders ? 'checked="checked"' : ''}/> Include sub-folders<br/>
		<input type="checkbox" name="companyEmailOnly" ${f.companyEmailOnly ? 'checked="checked"' : ''}/> Company e-mail only<br/>
		<input type="checkbox" name="includeNDRs" ${f.includeNDRs ? 'checked="checked"' : ''}/> Include non-delivery reports<br/>
		<input type="checkbox" name="collectUnknownMessages" ${f.collectUnknownMessages ? 'checked="checked"' : ''}/> Collect messages of unknown mailboxes<br/>
		<input type="checkbox" name="purgeFilesAfterTransfer" ${f.purgeFilesAfterTransfer ? 'checked="checked"' : ''}/> Delete files once transferred<br/>
		<input type="checkbox" name="purgeIgnoredFilesAfterTransfer" ${f.purgeIgnoredFilesAfterTransfer ? 'checked="checked"' : ''}/> Delete ignored files
	</td></tr>
	</table>
	<input type="submit" value="Save"/>
</form>
<c:if test="${not empty source}">
<h3>Status</h3>
<p>${requestScope['fenmeto.importsource.complete'] ? 'Import complete.' : 'Import not complete.'} ${source.disabled ? 'Disabled.' : ''}</p>
<table border="1" cellpadding="4" cellspacing="0">
<c:forEach var="e" items="${requestScope['fenmeto.importsource.counts']}"><tr><td>${e.key}</td><td>${e.value}</td></tr></c:forEach>
</table>
<h3>Unknown mailboxes</h3>
<c:set var="unknown" value="${requestScope['fenmeto.unknown.list']}"/>
<c:if test="${empty unknown}"><p>No unknown mailboxes.</p></c:if>
<c:if test="${not empty unknown}">
<table border="1" cellpadding="4" cellspacing="0">
<tr><th>Address</th><th>Name</th><th>Messages</th><th></th></tr>
<c:forEach var="u" items="${unknown}">
<tr><td><c:out value="${u.emailAddress}"/></td><td><c:out value="${u.name}"/></td><td>${u.messageCount}</td>
<td><a href="activate.unknown.mailbox.syn?id=${u.id}">Activate</a> <a href="delete.unknown.mailbox.syn?id=${u.id}">Delete</a></td></tr>
</c:forEach>
</table>
<p><a href="activate.all.unknown.mailbox.syn?id=${source.id}">Activate all</a> | <a href="ignore.all.unknown.mailbox.syn?id=${source.id}">Ignore all</a></p>
</c:if>
<h3>Messages</h3>
<p><input type="button" value="Show the messages" onclick="messages()"/></p>
<ul id="messages"></ul>
<script type="text/javascript">
function messages() {
	var x = new XMLHttpRequest();
	x.open('GET', 'import.source.messages.ajax.syn?id=${source.id}&start=0&max=50', true);
	x.onreadystatechange = function() {
		if (x.readyState != 4 || !x.responseXML) return;
		var list = document.getElementById('messages'), m = x.responseXML.getElementsByTagName('message');
		list.innerHTML = '';
		for (var i = 0; i < m.length; i++) {
			var li = document.createElement('li');
			var t = function(name) { return m[i].getElementsByTagName(name)[0].textContent.replace(/\s/g, ''); };
			li.appendChild(document.createTextNode(t('id') + ' ' + atob(t('subject')) + (t('archived') == 'true' ? ' (archived)' : '')));
			list.appendChild(li);
		}
	};
	x.send(null);
}
</script>
</c:if>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
