/*
 * Stand-in for the maker's utility library (com.fenmeto.reflect), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.reflect;

/**
 * A class read from a jar by DynamicClassLoader.
 */
public class ClassFile {

	private final String className;

	public ClassFile(String className) {
		this.className = className;
	}

	/** The binary name of the class, as Class.forName takes it, for example "com.x.Y". */
	public String getClassName() {
		return className;
	}
}
