<%@ include file="/WEB-INF/jsp/layout/header.jspf" %>
<%-- View of SetupStartAction (/setup.start): the steps of setting up. --%>
<h2>Setup</h2>
<ol>
	<li><a href="archive.server.syn">Archive server</a> (<a href="transfer.schedule.syn">transfer schedule</a>)</li>
	<li><a href="setup.wizard.start.syn">Exchange setup wizard</a>, or <a href="mail.server.setup.syn">set up a mail server</a> step by step</li>
	<li><a href="authenticator.home.syn">Credentials</a></li>
	<li><a href="journaling.home.syn">Journaling</a> and <a href="public.folder.home.syn">public folders</a></li>
	<li><a href="synchronization.timer.syn">Synchronizer timers</a></li>
</ol>
<%@ include file="/WEB-INF/jsp/layout/footer.jspf" %>
