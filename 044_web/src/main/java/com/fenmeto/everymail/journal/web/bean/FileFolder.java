package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;

/**
 * One folder of the server file system as the folder browser lists it: its URL-encoded path, the
 * name to show, and whether it is a file system root.
 */
public class FileFolder implements Serializable {
	private static final long serialVersionUID = 3412675410932876512L;

	private String path;
	private String name;
	private boolean root;

	public FileFolder() {
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}
}
