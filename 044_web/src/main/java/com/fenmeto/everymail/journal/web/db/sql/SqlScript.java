/*
 * Holds SQL statements from an XML script, keyed by id in the order they appear. loadScript builds
 * a ScriptDigester, calls init and parses the stream. The digester then calls addStatement for
 * each statement element, which creates the map on first use and decides how to handle missing or
 * repeated ids.
 */
package com.fenmeto.everymail.journal.web.db.sql;

import com.fenmeto.util.EmptyUtil;
import com.fenmeto.util.StringUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * An SQL Bean class that encapsulates an indexed group of SQL statements
 */
public class SqlScript implements Serializable {
	private static final long serialVersionUID = 5049979327605001208L;

	static Logger logger = Logger.getLogger(SqlScript.class);

	/**
	 * Null until the first addStatement or setStatements call; addStatement uses a LinkedHashMap,
	 * so iteration follows insertion order.
	 */
	private Map<String, SqlStatement> statements;

	public SqlScript() {

	}

	public Map<String, SqlStatement> getStatements() {
		return statements;
	}

	public void setStatements(Map<String, SqlStatement> statements) {
		this.statements = statements;
	}

	public synchronized void addStatement(SqlStatement statement) {
		if (statements == null) {
			statements = new LinkedHashMap<String, SqlStatement>();
		}

		// For statements with an id, the first one registered wins; a later one with the same id
		// is logged as a warning and not stored.
		if (!EmptyUtil.isEmpty(statement.getId())) {
			SqlStatement duplicate = statements.get(statement.getId());
			if (duplicate == null) {
				statements.put(statement.getId(), statement);
			} else {
				logger
						.warn(new StringBuilder("Sql Statement [").append(
								statement.getStatement()).append(
								"] with id [").append(statement.getId()).append(
								"] duplicates [").append(duplicate.getStatement())
						.append("] with same ID.  The former statement will be ignored.").toString());
			}
		} else {
			// A statement without an id is still kept, under a random 12-character key, so it
			// appears when iterating but cannot be looked up by a known id.
			String rndId = StringUtility.makeRandomBasicLatinString(12);
			statements.put(rndId, statement);
		}
	}

	public static SqlScript loadScript(File file) throws IOException,
			SAXException {
		// The file stream is closed in the finally block even when parsing throws.
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			return loadScript(fin);
		} finally {
			if (fin != null) {
				fin.close();
			}
		}
	}

	public static SqlScript loadScript(InputStream in) throws IOException,
			SAXException {
		ScriptDigester digester = new ScriptDigester();
		digester.init();

		return (SqlScript) digester.parse(in);
	}
}
