/*
 * Works out the admin user's security role each time it is asked, reading the licence, the
 * application settings and the maintenance state from shared singletons instead of stored fields.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.config.ApplicationProperties;
import com.fenmeto.everymail.journal.config.ServiceSettings;
import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.bean.status.MaintenanceModeStatus;
import com.fenmeto.everymail.journal.web.config.LicenceCache;
import com.fenmeto.struts.security.SecureUser;
import com.fenmeto.struts.security.StrutsSecurityManager;

public class Admin extends DomainObject implements SecureUser {
	
	private static final long serialVersionUID = 6350785473713837478L;

	@Override
	public String getRoleId() {
		String roleId = null;
		// A licensed install takes the name of the configured application mode enum, and an
		// unlicensed one falls back to the fixed "TRIAL" role.
		if (LicenceCache.getInstance().isLicenced()) {
			ServiceSettings setting = ApplicationProperties.getInstance().getSettings();
			roleId = setting.getApplicationMode().name();
		}else {
			roleId = "TRIAL";
		}
		// This check runs after the licence step. Outside system maintenance, the licence-derived
		// role (for example "TRIAL") is therefore what goes to getGroupAbove with offset 1.
		if (MaintenanceModeStatus.getInstance().isMaintenanceModeActive()) {
			if (MaintenanceModeStatus.getInstance().isSystem()) {
				roleId = StrutsSecurityManager.getInstance().getGroupAbove("SYSTEM", 1);
			}else {
				roleId = StrutsSecurityManager.getInstance().getGroupAbove(roleId, 1);
			}
		}
		return roleId;
	}

}
