package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;

/**
 * A snapshot of one JVM thread for the thread page. Beans sort by thread name, then by id.
 */
public class ThreadBean implements Serializable, Comparable<ThreadBean> {
	private static final long serialVersionUID = 5503216624958800315L;

	private long id;
	private String name;
	private String groupName;
	private int priority;
	private String state;
	private boolean alive;
	private boolean daemon;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean alive) {
		this.alive = alive;
	}

	public boolean isDaemon() {
		return daemon;
	}

	public void setDaemon(boolean daemon) {
		this.daemon = daemon;
	}

	public int compareTo(ThreadBean other) {
		int c = String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
		return c != 0 ? c : Long.valueOf(id).compareTo(Long.valueOf(other.id));
	}
}
