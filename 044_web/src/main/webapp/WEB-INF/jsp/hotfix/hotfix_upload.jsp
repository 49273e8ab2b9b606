<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Apply the uploaded hotfix</h2>
<form onsubmit="return apply()">
	<input type="checkbox" id="backup" checked="checked"/> Back up the database first<br/>
	<input type="checkbox" id="force"/> Apply even if its version is not newer<br/>
	<input type="submit" value="Apply"/>
</form>
<p id="hotfixState" class="info"></p>
<script type="text/javascript">
function apply() {
	show('hotfixState', 'Applying...');
	ajax('hotfix.ajax.syn', 'backup=' + document.getElementById('backup').checked + '&force=' + document.getElementById('force').checked, function(answer) {
		if (answer == 'ACK') go('hotfix.home.syn'); else show('hotfixState', answer);
	});
	return false;
}
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
