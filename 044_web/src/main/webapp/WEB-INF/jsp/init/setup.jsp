<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>First run</h2>
<p>No database was found. Create a new one with a password for the administrator, or restore a backup.</p>
<fieldset>
<legend>Create the database</legend>
<form id="create" onsubmit="return create()">
	<table>
	<tr><td>Administrator password:</td><td><input type="password" name="pass" id="pass"/></td></tr>
	<tr><td>Confirm password:</td><td><input type="password" id="confirm"/></td></tr>
	</table>
	<input type="submit" value="Create database"/>
</form>
<p id="createState" class="info"></p>
</fieldset>
<script type="text/javascript">
function create() {
	var pass = document.getElementById('pass').value;
	if (pass == '' || pass != document.getElementById('confirm').value) {
		show('createState', 'Enter the same password twice.');
		return false;
	}
	show('createState', 'Creating the database...');
	ajax('db.create.ajax.syn', 'pass=' + encodeURIComponent(pass), function(answer) {
		if (answer == 'OK') go('init.syn'); else show('createState', answer);
	});
	return false;
}
</script>
<%@ include file="/WEB-INF/jsp/init/restore.jspf" %>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
