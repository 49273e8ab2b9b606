/*
 * Holds the release version as text and as a float, plus a fixed legacy version.
 */
package com.fenmeto.everymail.journal;

public class Version {
	public static final String VERSION_STR = "2.22";
	public static final float VERSION = Float.parseFloat(VERSION_STR);
	public static final float LEGACY_VERSION = 1.53f;
}
