/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

/**
 * A folder: id, display name, class (IPF.Note, IPF.Contact, ...) and the count of its items.
 */
public class BaseFolderType {

	private final FolderIdType folderId;
	private final String displayName;
	private final String folderClass;
	private final int totalCount;

	public BaseFolderType(FolderIdType folderId, String displayName, String folderClass, int totalCount) {
		this.folderId = folderId;
		this.displayName = displayName;
		this.folderClass = folderClass;
		this.totalCount = totalCount;
	}

	public FolderIdType getFolderId() {
		return folderId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFolderClass() {
		return folderClass;
	}

	public int getTotalCount() {
		return totalCount;
	}
}