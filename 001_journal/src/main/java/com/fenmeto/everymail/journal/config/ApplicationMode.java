/*
 * Serializable holder for the MODE enum, which lists three application modes: normal, expert and
 * system.
 */
package com.fenmeto.everymail.journal.config;

import java.io.Serializable;

public final class ApplicationMode implements Serializable {
	private static final long serialVersionUID = -5184234476923176759L;

	public enum MODE {
		NORMAL,
		EXPERT,
		SYSTEM
	}
	
}
