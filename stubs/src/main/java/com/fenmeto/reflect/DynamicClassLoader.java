/*
 * Stand-in for the maker's utility library (com.fenmeto.reflect), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.reflect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;

/**
 * Loads the classes of jar files at run time; load them by name through this loader.
 */
public class DynamicClassLoader extends ClassLoader {

	/** The class bytes of the jars, by class name. */
	private final Map<String, byte[]> classBytes = new HashMap<String, byte[]>();
	private final List<ClassFile> classFiles = new ArrayList<ClassFile>();
	private final List<String> overwritten = new ArrayList<String>();

	public DynamicClassLoader(ClassLoader parent) {
		super(parent);
	}

	/**
	 * Reads every class of the jar. A class that the parent also has comes from the parent, unless
	 * overwrite is set: then the jar's version is loaded.
	 */
	public synchronized void loadJar(File jar, boolean overwrite) throws IOException {
		JarFile jarFile = new JarFile(jar);
		try {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (entry.isDirectory() || !name.endsWith(".class") || name.endsWith("module-info.class")) {
					continue;
				}
				String className = name.substring(0, name.length() - 6).replace('/', '.');
				InputStream in = jarFile.getInputStream(entry);
				try {
					classBytes.put(className, IOUtils.toByteArray(in));
				} finally {
					in.close();
				}
				if (overwrite) {
					overwritten.add(className);
				}
				classFiles.add(new ClassFile(className));
			}
		} finally {
			jarFile.close();
		}
	}

	/** The classes of every jar loaded so far. */
	public List<ClassFile> getClassFiles() {
		return classFiles;
	}

	@Override
	protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		Class<?> loaded = findLoadedClass(name);
		if (loaded == null && overwritten.contains(name)) {
			loaded = findClass(name);
		}
		return loaded != null ? loaded : super.loadClass(name, resolve);
	}

	@Override
	protected synchronized Class<?> findClass(String name) throws ClassNotFoundException {
		byte[] bytes = classBytes.get(name);
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		return defineClass(name, bytes, 0, bytes.length);
	}
}
