/*
 * Stand-in for the maker's Struts security library (com.fenmeto.struts.security), which is not in
 * the sources: written from its callers, with only the members they use.
 */
package com.fenmeto.struts.security;

/**
 * Role checks. A role passes when it is one of the given groups, exactly; no group implies
 * another.
 */
public final class StrutsSecurity {

	private StrutsSecurity() {
	}

	/** True when roleId is one of groups; false for a null role or null groups. */
	public static boolean isAuthorized(String roleId, String[] groups) {
		if (roleId == null || groups == null) {
			return false;
		}
		for (String group : groups) {
			if (roleId.equals(group)) {
				return true;
			}
		}
		return false;
	}

	/** The same test on the user's role; false for a null user. */
	public static boolean isAuthorized(SecureUser user, String[] groups) {
		return user != null && isAuthorized(user.getRoleId(), groups);
	}
}
