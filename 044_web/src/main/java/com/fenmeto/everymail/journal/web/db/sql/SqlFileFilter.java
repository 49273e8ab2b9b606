package com.fenmeto.everymail.journal.web.db.sql;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the SQL script files (<code>*.sql</code>, in the XML format of {@link ScriptDigester})
 * of a hotfix pack, and skips its other files (.version, jars).
 */
public class SqlFileFilter implements FileFilter {

	public static final String EXTENSION = ".sql";

	public boolean accept(File file) {
		return file.isFile() && file.getName().toLowerCase().endsWith(EXTENSION);
	}

}
