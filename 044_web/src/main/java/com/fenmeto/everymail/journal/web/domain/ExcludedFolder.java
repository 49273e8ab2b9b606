/*
 * Names one mail folder to skip, with a public-folder flag and a link back to its owning
 * GlobalSettings. The class also publishes a fixed default list of folder names.
 */
package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;
import com.fenmeto.everymail.journal.web.bean.ExcludedFolderBean;

public class ExcludedFolder extends DomainObject {

	private static final long serialVersionUID = -8982993076335070637L;
	
	/**
	 * Five defaults, each built with false as the second ExcludedFolderBean argument. These are
	 * beans, not ExcludedFolder entities.
	 */
	public static final ExcludedFolderBean[] DEFAULT_EXCLUSIONS = {
			new ExcludedFolderBean("Drafts", false),
			new ExcludedFolderBean("Junk E-Mail", false),
			new ExcludedFolderBean("Outbox", false),
			new ExcludedFolderBean("Deleted Items", false),
			new ExcludedFolderBean("Sync Issues", false)
	};
	
	private String name;
	private boolean publicFolderExclusion;
	/**
	 * Setting this does not add the folder to GlobalSettings.getExcludedFolders, so the caller
	 * must set both sides.
	 */
	private GlobalSettings globalSettings;
	
	public ExcludedFolder() {
	}

	/**
	 * Leaves publicFolderExclusion false and globalSettings null.
	 */
	public ExcludedFolder(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public GlobalSettings getGlobalSettings() {
		return globalSettings;
	}

	public void setGlobalSettings(GlobalSettings admin) {
		this.globalSettings = admin;
	}

	public boolean isPublicFolderExclusion() {
		return publicFolderExclusion;
	}

	public void setPublicFolderExclusion(boolean publicFolderExclusion) {
		this.publicFolderExclusion = publicFolderExclusion;
	}

}
