package com.fenmeto.everymail.journal.web.config;

/**
 * Hyphenated names without the fenmeto prefix used by the other key classes.
 */
public class WebKeys {

	public static final String APP_NAME = "app-name";
	public static final String TOOL_NAME = "tool-name";
	public static final String APP_NAME_JS = "app-name-js";
	public static final String TOOL_NAME_JS = "tool-name-js";
	public static final String MIN_HEIGHT = "min-height";
	public static final String MIN_WIDTH = "min-width";
	public static final String THEME = "theme";
	
}
