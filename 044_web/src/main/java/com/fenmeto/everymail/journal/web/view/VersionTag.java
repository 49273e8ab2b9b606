/*
 * Resolves a version number and either prints it or stores it as a Float page attribute named by
 * var. It starts from the constant Version.VERSION. Only while DBStatus reports OK and code is
 * false does it replace that constant with a value from the VersionService found through
 * ServiceLocator.
 */
package com.fenmeto.everymail.journal.web.view;

import com.fenmeto.everymail.journal.Version;
import com.fenmeto.everymail.journal.error.ErrorHandler;
import com.fenmeto.everymail.journal.model.ServiceLocator;
import com.fenmeto.everymail.journal.web.model.VersionService;
import com.fenmeto.everymail.journal.web.util.DBStatus;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.hibernate.Session;

public class VersionTag extends TagSupport {

	private boolean app = false;

	private boolean code = false;
	
	private String var = null;

	private static final long serialVersionUID = 4068749499052410981L;

	@Override
	public int doStartTag() throws JspException {
		try {
			float version = Version.VERSION;
			if (DBStatus.getInstance().getStatus() == DBStatus.DBSTATUS.OK) {
				if (!code) {
					VersionService versionService = ServiceLocator.locate(VersionService.class);
					// A Hibernate session left on the request under "fenmeto.hibernate.session" is
					// reused when present; otherwise the service's no-argument methods are called.
					Session session = (Session) pageContext.getRequest().getAttribute("fenmeto.hibernate.session");
					// app selects getDatabaseVersion; without it, getCurrentVersion is used.
					if (app) {
						if (session != null) {
							version = versionService.getDatabaseVersion(session);
						} else {
							version = versionService.getDatabaseVersion();
						}
					} else {
						if (session != null) {
							version = versionService.getCurrentVersion(session);
						} else {
							version = versionService.getCurrentVersion();
						}
					}
				}
				if (var != null) {
					pageContext.setAttribute(var, Float.valueOf(version));
				} else {
					pageContext.getOut().print(String.valueOf(version));
				}
			} else {
				if (var != null) {
					pageContext.setAttribute(var, Float.valueOf(version));
				} else {
					pageContext.getOut().print(String.valueOf(version));
				}
			}
		} catch (Exception e) {
			// If the lookup throws, nothing is printed or stored; the error goes to ErrorHandler
			// and the body is still skipped.
			ErrorHandler.handleError(e, "");
		}
		return SKIP_BODY;
	}

	public boolean isApp() {
		return app;
	}

	public void setApp(boolean app) {
		this.app = app;
	}

	public boolean isCode() {
		return code;
	}

	public void setCode(boolean code) {
		this.code = code;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

}
