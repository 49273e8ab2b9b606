/*
 * Holds one servlet through a static instance; it stays null until setContext is called, and the
 * public constructor also allows other instances.
 */
package com.fenmeto.everymail.journal.web.cache;

import javax.servlet.http.HttpServlet;

public final class ContextCache {

	private static final ContextCache instance = new ContextCache();
	
	private HttpServlet context;

	public ContextCache(){

	}
	
	public static ContextCache getInstance(){
		return instance;
	}

	public HttpServlet getContext() {
		return context;
	}

	public void setContext(HttpServlet context) {
		this.context = context;
	}
}
