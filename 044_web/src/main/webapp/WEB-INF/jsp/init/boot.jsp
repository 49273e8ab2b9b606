<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<h2>Starting</h2>
<p id="state">The application is starting. This page moves on once it is ready.</p>
<script type="text/javascript">
function poll() {
	ajax('system.initialised.ajax.syn', null, function(answer) {
		if (answer == 'ACK') go('init.syn'); else setTimeout(poll, 2000);
	});
}
setTimeout(poll, 1000);
</script>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
