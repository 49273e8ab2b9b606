<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Database damaged</h2>
<p class="error">The database did not pass its check.</p>
<fieldset>
<legend>Restore the latest backup</legend>
<input type="button" value="Restore the latest backup" onclick="lastGood()"/>
<p id="lastGoodState" class="info"></p>
</fieldset>
<script type="text/javascript">
function lastGood() {
	show('lastGoodState', 'Restoring...');
	ajax('db.restore.last.good.ajax.syn', '', function(answer) {
		if (answer == 'OK') go('init.syn'); else show('lastGoodState', answer);
	});
}
</script>
<%@ include file="/WEB-INF/jsp/init/restore.jspf" %>
<p><a href="empty.syn">Log in anyway</a></p>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
