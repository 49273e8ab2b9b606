package com.fenmeto.everymail.journal.web.util;

import com.fenmeto.everymail.journal.web.db.sql.SqlScript;

/**
 * Process-wide holder created eagerly and shared through getInstance(). Status stays UNKNOWN, and
 * lastError and both scripts stay null, until a caller sets them.
 */
public final class DBStatus {
	
	public static enum DBSTATUS {
		OK,
		NOT_FOUND,
		CORRUPT,
		UNKNOWN
	}
	
	private static final DBStatus instance = new DBStatus();

	private DBStatus.DBSTATUS status = DBSTATUS.UNKNOWN;
	private String lastError;
	private SqlScript dbCreateScript;
	private SqlScript dbCheckScript;
	
	public static final DBStatus getInstance() {
		return instance;
	}
	/**
	 * @return the lastError
	 */
	public String getLastError() {
		return lastError;
	}

	/**
	 * @param lastError the lastError to set
	 */
	public void setLastError(String lastError) {
		this.lastError = lastError;
	}

	/**
	 * @return the status
	 */
	public DBSTATUS getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(DBSTATUS status) {
		this.status = status;
	}
	/**
	 * @return the dbCheckScript
	 */
	public SqlScript getDbCheckScript() {
		return dbCheckScript;
	}
	/**
	 * @param dbCheckScript the dbCheckScript to set
	 */
	public void setDbCheckScript(SqlScript dbCheckScript) {
		this.dbCheckScript = dbCheckScript;
	}
	/**
	 * @return the dbCreateScript
	 */
	public SqlScript getDbCreateScript() {
		return dbCreateScript;
	}
	/**
	 * @param dbCreateScript the dbCreateScript to set
	 */
	public void setDbCreateScript(SqlScript dbCreateScript) {
		this.dbCreateScript = dbCreateScript;
	}
	

}
