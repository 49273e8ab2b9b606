/*
 * Holds an admin settings submission and checks it before the declarative rules run. validate
 * first test-binds a requested server port. Then, only when a new password is given, it checks the
 * confirmation and compares an MD5 hex digest of the entered current password with the stored
 * admin value. Each check returns one error as soon as it fails, and BaseForm.validate runs only
 * when both checks pass.
 */
package com.fenmeto.everymail.journal.web.form;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;

import java.net.ServerSocket;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class AdminForm extends BaseForm {
	private static final long serialVersionUID = -8713734767342110993L;

	private String password;
	private String newPassword;
	private String confirmPassword;
	/**
	 * A value of 0 or less skips the port check entirely.
	 */
	private int tomcatPort;
	/**
	 * A requested port equal to this one skips the bind test, since the running server already
	 * holds it and the probe would fail.
	 */
	private int currentPort;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTomcatPort() {
		return tomcatPort;
	}

	public void setTomcatPort(int tomcatPort) {
		this.tomcatPort = tomcatPort;
	}

	public int getCurrentPort() {
		return currentPort;
	}

	public void setCurrentPort(int currentPort) {
		this.currentPort = currentPort;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	@Override
	public ActionErrors validate(ActionMapping mapping,
			HttpServletRequest request) {
		if (tomcatPort > 0 && tomcatPort != currentPort) {
			try {
				// Binding and at once closing the socket is the availability probe. Any exception
				// counts as in use, including an out-of-range value such as 70000, which the
				// ServerSocket constructor rejects with IllegalArgumentException.
				ServerSocket ss = new ServerSocket(tomcatPort);
				ss.close();
			} catch (Exception e) {
				errors = new ActionErrors();
				errors.add("tomcatPort", new ActionMessage("errors.portInUse",
						tomcatPort));
				return errors;
			}

		}

		// A blank new password skips all password checks, even if the other two fields are filled.
		if (!isEmpty(newPassword)) {
			if (isEmpty(confirmPassword) || isEmpty(password)
					|| !confirmPassword.equals(newPassword)) {
				errors = new ActionErrors();
				errors.add("confirmPassword", new ActionMessage(
						"errors.passwordMismatch"));

				return errors;
			}

			final ApplicationProperties props = ApplicationProperties
					.getInstance();
			final ServiceSettings settings = props.getSettings();
			// md5Hex yields lowercase hex and equals is case-sensitive, so the stored admin value
			// must be in that same form to match.
			String hashed = DigestUtils.md5Hex(password);
			if (!settings.getAdminPass().equals(hashed)) {
				errors = new ActionErrors();
				errors.add("password", new ActionMessage(
						"errors.passwordInvalid"));
				return errors;
			}
		}

		// The early returns above skip this call, so validationErrors is not updated for those
		// errors.
		errors = super.validate(mapping, request);

		return errors;

	}

}
