/*
 * Stand-in for the maker's utility library (com.fenmeto.util), which is not in the sources:
 * written from its callers, with only the members they use.
 */
package com.fenmeto.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * File and path helpers.
 */
public final class FileUtility {

	private static final Logger logger = Logger.getLogger(FileUtility.class);

	/** The characters that Windows rejects in a file name, control characters aside. */
	private static final String WIN32_INVALID = "\\/:*?\"<>|";

	private FileUtility() {
	}

	/**
	 * The name with every character that Windows rejects in a file name replaced by replacement.
	 */
	public static String cleanWin32(String name, String replacement) {
		if (name == null) {
			return null;
		}
		StringBuilder clean = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < 32 || WIN32_INVALID.indexOf(c) >= 0) {
				clean.append(replacement);
			} else {
				clean.append(c);
			}
		}
		return clean.toString();
	}

	/**
	 * Deletes the contents of dir, and dir itself when deleteRoot is true. A failure is logged,
	 * not thrown.
	 */
	public static void deltree(File dir, boolean deleteRoot) {
		try {
			if (!dir.exists()) {
				return;
			}
			if (deleteRoot) {
				FileUtils.forceDelete(dir);
			} else if (dir.isDirectory()) {
				FileUtils.cleanDirectory(dir);
			}
		} catch (IOException e) {
			logger.warn("Failed to delete [" + dir.getAbsolutePath() + "]", e);
		}
	}

	/**
	 * The last element of a Windows or Unix folder path; trailing separators are ignored.
	 */
	public static String getChildFolderFromPath(String path) {
		if (path == null) {
			return null;
		}
		int end = path.length();
		while (end > 0 && isSeparator(path.charAt(end - 1))) {
			end--;
		}
		int start = end;
		while (start > 0 && !isSeparator(path.charAt(start - 1))) {
			start--;
		}
		return path.substring(start, end);
	}

	private static boolean isSeparator(char c) {
		return c == '/' || c == '\\';
	}

	/** The file name without its last extension: "x.backup" gives "x". */
	public static String getFilenameWithoutExtension(String fileName) {
		return FilenameUtils.removeExtension(fileName);
	}

	/**
	 * Moves or renames from to to. An existing target is replaced when overwrite is true; otherwise
	 * the move is not made. Returns false when the move did not happen.
	 */
	public static boolean move(File from, File to, boolean overwrite) throws IOException {
		if (!from.exists()) {
			return false;
		}
		if (to.exists()) {
			if (!overwrite) {
				return false;
			}
			FileUtils.forceDelete(to);
		}
		if (!from.renameTo(to)) {
			// A rename fails across file systems: copy, then delete the source.
			if (from.isDirectory()) {
				FileUtils.moveDirectory(from, to);
			} else {
				FileUtils.moveFile(from, to);
			}
		}
		return to.exists() && !from.exists();
	}
}
