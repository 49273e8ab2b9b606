/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Zips a folder tree and unzips it again.
 */
public final class ZipUtility {

	private ZipUtility() {
	}

	/**
	 * Zips srcDir recursively into zipFile. Entry names are relative to srcDir, or start with
	 * srcDir's own name when includeRootFolder is true. Folders get entries of their own, so empty
	 * ones survive.
	 */
	public static void zipFolder(File srcDir, File zipFile, boolean includeRootFolder) throws IOException {
		if (!srcDir.isDirectory()) {
			throw new IOException("Not a folder [" + srcDir.getAbsolutePath() + "]");
		}
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			String prefix = includeRootFolder ? srcDir.getName() + "/" : "";
			if (includeRootFolder) {
				zip.putNextEntry(new ZipEntry(prefix));
				zip.closeEntry();
			}
			addFolder(zip, srcDir, prefix, zipFile.getCanonicalFile());
		} finally {
			zip.close();
		}
	}

	private static void addFolder(ZipOutputStream zip, File dir, String prefix, File zipFile) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("Unable to list [" + dir.getAbsolutePath() + "]");
		}
		for (File file : files) {
			if (file.getCanonicalFile().equals(zipFile)) {
				continue;
			}
			String name = prefix + file.getName();
			if (file.isDirectory()) {
				zip.putNextEntry(new ZipEntry(name + "/"));
				zip.closeEntry();
				addFolder(zip, file, name + "/", zipFile);
			} else {
				zip.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(file);
				try {
					IOUtils.copy(in, zip);
				} finally {
					in.close();
				}
				zip.closeEntry();
			}
		}
	}

	/**
	 * Extracts every entry of zipFile under destDir, creating folders as needed. An entry whose
	 * path would lead outside destDir fails the whole unzip.
	 */
	public static void unzipFolder(File zipFile, File destDir) throws IOException {
		File root = destDir.getCanonicalFile();
		ZipFile zip = new ZipFile(zipFile);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(root, entry.getName()).getCanonicalFile();
				if (!target.getPath().startsWith(root.getPath() + File.separator)) {
					throw new IOException("Zip entry [" + entry.getName() + "] lies outside [" + root + "]");
				}
				if (entry.isDirectory()) {
					mkdirs(target);
					continue;
				}
				mkdirs(target.getParentFile());
				InputStream in = zip.getInputStream(entry);
				try {
					OutputStream out = new FileOutputStream(target);
					try {
						IOUtils.copy(in, out);
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}

	private static void mkdirs(File dir) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Unable to create folder [" + dir.getAbsolutePath() + "]");
		}
	}
}
