/*
 * Runs one diagnostic test per AJAX call and reports the outcome as an XML fragment. A sequence
 * parameter selects the test by that sequence; otherwise the first test is used. The test is run
 * through DiagnosticService, and the test that follows is looked up so the caller can request it
 * next. A test that cannot be found produces a SKIPPED result rather than an error.
 */
package com.fenmeto.everymail.journal.web.controller.ajax.diagnostics;

import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.controller.ajax.AuthenticatedAjaxAction;
import com.fenmeto.everymail.journal.web.domain.Admin;
import com.fenmeto.everymail.journal.web.domain.DiagnosticTest;
import com.fenmeto.everymail.journal.web.interfaces.IDiagnosticTester;
import com.fenmeto.everymail.journal.web.model.DiagnosticService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.hibernate.Session;

import java.util.Base64;

/**
 * For issuing a response to a running diagnostic test
 */
public class RunDiagnosticAjaxAction extends AuthenticatedAjaxAction {

	public String handleAjax(Session sess, Admin admin, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Throwable {
		String strSequence = request.getParameter("sequence");
		DiagnosticService ds = ServiceLocator.locate(DiagnosticService.class);
		StringBuffer data = new StringBuffer();
		DiagnosticTest dt = null;
		// The MIME encoder breaks output into lines of at most 76 characters, so a long message
		// can contain line breaks inside the message element.
		Base64.Encoder encoder = Base64.getMimeEncoder();
		data.append("<diagnostic-result>");
		if (!isEmpty(strSequence)) {
			dt = ds.loadBySequence(sess, strSequence);
		} else {
			dt = ds.getFirstTest(sess);
		}
		if (dt != null) {
			data.append("<id>");
			data.append(dt.getIdAsString());
			data.append("</id>");
			IDiagnosticTester.IDiagnosticTesterResult result = ds.runTest(dt);
			// The next test is looked up after this one has run. nextseq and nextid are written
			// only when a next test exists, and their absence tells the client the chain has
			// ended.
			DiagnosticTest next = ds.getNextTest(sess, dt);
			data.append("<result>");
			data.append(result.getResult().name());
			data.append("</result>");
			data.append("<message>");
			if (result.getMessage() != null) {
				// getBytes uses the platform default charset before Base64 encoding; a null
				// message leaves the element empty.
				data.append(encoder.encodeToString(result.getMessage().getBytes()));
			}
			data.append("</message>");
			if (next != null) {
				data.append("<nextseq>");
				data.append(next.getSequence());
				data.append("</nextseq>");
				data.append("<nextid>");
				data.append(next.getIdAsString());
				data.append("</nextid>");
			}
		} else {
			data.append("<result>");
			data.append(IDiagnosticTester.IDiagnosticTesterResult.DiagnosticResult.SKIPPED.name());
			data.append("</result>");
			data.append("<message>");
			// When no sequence was given and there is no first test, strSequence is null, so the
			// text reads Test [null] not found.
			data.append("Test [" + strSequence + "] not found");
			data.append("</message>");
		}
		data.append("</diagnostic-result>");
		return data.toString();
	}

	public boolean isDOMResponse() {
		return true;
	}
}
