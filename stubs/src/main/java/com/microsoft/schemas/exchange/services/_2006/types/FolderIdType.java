/*
 * Stand-in for the Exchange Web Services 2006 schema type of the same name, which no registry serves
 * in a form that fits its callers: only the members they read, plus what the mail-store stand-in
 * (com.fenmeto.ews.model.EwsFolderService) needs to fill it.
 */
package com.microsoft.schemas.exchange.services._2006.types;

/**
 * The id of a folder.
 */
public class FolderIdType {

	private final String id;

	public FolderIdType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}