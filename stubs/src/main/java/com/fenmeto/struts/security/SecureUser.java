/*
 * Stand-in for the maker's Struts security library (com.fenmeto.struts.security), which is not in
 * the sources: written from its callers, with only the members they use.
 */
package com.fenmeto.struts.security;

/**
 * A user whose role is checked against the groups allowed for an action.
 */
public interface SecureUser {

	/** The user's group name, or null for none. */
	public String getRoleId();
}
