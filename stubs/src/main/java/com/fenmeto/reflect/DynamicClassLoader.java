/*
 * Stand-in for the maker's utility library (com.fenmeto.reflect), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.reflect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Loads the classes of jar files at run time. The classes are defined in the parent loader, so that
 * code loaded by the parent finds them by name with Class.forName. That needs access to
 * ClassLoader.defineClass (on Java 9 and later: --add-opens java.base/java.lang=ALL-UNNAMED);
 * without it the classes are defined in this loader only.
 */
public class DynamicClassLoader extends ClassLoader {

	private static final Logger logger = Logger.getLogger(DynamicClassLoader.class);

	/** Classes of the jars that this loader defines itself. */
	private final Map<String, byte[]> classBytes = new HashMap<String, byte[]>();
	private final List<ClassFile> classFiles = new ArrayList<ClassFile>();

	public DynamicClassLoader(ClassLoader parent) {
		super(parent);
	}

	/**
	 * Loads every class of the jar. A class that the parent already has is kept as it is, unless
	 * overwrite is set and the parent has not loaded it yet: then the jar's version is defined.
	 */
	public void loadJar(File jar, boolean overwrite) throws IOException {
		Map<String, byte[]> found = new LinkedHashMap<String, byte[]>();
		JarFile jarFile = new JarFile(jar);
		try {
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				if (entry.isDirectory() || !name.endsWith(".class") || name.endsWith("module-info.class")) {
					continue;
				}
				InputStream in = jarFile.getInputStream(entry);
				try {
					found.put(name.substring(0, name.length() - 6).replace('/', '.'), IOUtils.toByteArray(in));
				} finally {
					in.close();
				}
			}
		} finally {
			jarFile.close();
		}

		Method define;
		Method findLoaded;
		try {
			define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
			findLoaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
			define.setAccessible(true);
			findLoaded.setAccessible(true);
		} catch (Exception e) {
			logger.warn("Classes of [" + jar.getName() + "] are visible through this loader only: " + e);
			define = null;
			findLoaded = null;
		}
		if (define == null) {
			synchronized (this) {
				classBytes.putAll(found);
			}
		} else {
			defineInParent(found, overwrite, define, findLoaded);
		}
		for (String name : found.keySet()) {
			classFiles.add(new ClassFile(name));
		}
	}

	private void defineInParent(Map<String, byte[]> found, boolean overwrite, Method define, Method findLoaded)
		throws IOException {
		ClassLoader parent = getParent();
		Map<String, byte[]> pending = new LinkedHashMap<String, byte[]>();
		try {
			for (Map.Entry<String, byte[]> entry : found.entrySet()) {
				String name = entry.getKey();
				if (findLoaded.invoke(parent, name) != null) {
					logger.debug("Class [" + name + "] is already loaded and is kept");
				} else if (!overwrite && parent.getResource(name.replace('.', '/') + ".class") != null) {
					logger.debug("Class [" + name + "] is already present and is kept");
				} else {
					pending.put(name, entry.getValue());
				}
			}
			// A class can be defined only once the jar's classes that it extends or implements are,
			// so the classes are tried again as long as one more gets defined.
			Throwable missing = null;
			boolean progress = true;
			while (progress && !pending.isEmpty()) {
				progress = false;
				for (Iterator<Map.Entry<String, byte[]>> it = pending.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, byte[]> entry = it.next();
					try {
						define.invoke(parent, entry.getKey(), entry.getValue(), 0, entry.getValue().length);
						it.remove();
						progress = true;
					} catch (InvocationTargetException e) {
						if (!(e.getCause() instanceof NoClassDefFoundError)) {
							throw new IOException("Unable to define class [" + entry.getKey() + "]", e.getCause());
						}
						missing = e.getCause();
					}
				}
			}
			if (!pending.isEmpty()) {
				throw new IOException("Unable to define classes " + pending.keySet(), missing);
			}
		} catch (IllegalAccessException e) {
			throw new IOException("Unable to define classes in [" + parent + "]", e);
		} catch (InvocationTargetException e) {
			throw new IOException("Unable to look up classes in [" + parent + "]", e.getCause());
		}
	}

	/** The classes of every jar loaded so far. */
	public List<ClassFile> getClassFiles() {
		return classFiles;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		byte[] bytes;
		synchronized (this) {
			bytes = classBytes.get(name);
		}
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		return defineClass(name, bytes, 0, bytes.length);
	}
}
