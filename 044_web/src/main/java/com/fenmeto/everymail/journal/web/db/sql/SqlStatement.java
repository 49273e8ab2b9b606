package com.fenmeto.everymail.journal.web.db.sql;

import java.io.Serializable;

/**
 * One statement of an {@link SqlScript}, filled by {@link ScriptDigester} from the attributes
 * and body of a &lt;statement&gt; element.
 * <p/>
 * A statement may depend on a check statement (one marked <code>dependent</code>), named by
 * <code>depends</code>: the check is run in the given <code>mode</code>, its value read as the
 * given <code>type</code> and compared with <code>result</code> by the <code>condition</code>;
 * the statement runs only when the comparison holds.
 */
public class SqlStatement implements Serializable {

	private static final long serialVersionUID = -4770127906779049839L;

	/**
	 * When a statement runs: inline with its hotfix, or at start-up before any hotfix.
	 */
	public enum RunAt { inline, start }

	/**
	 * How the value of a check statement is read.
	 */
	public enum ReturnType { bool, integer }

	/**
	 * How the value of a check statement is compared with the expected result.
	 */
	public enum Condition { equal, exists, notequal, greaterthan, greaterthanequal, lessthan, lessthanequal }

	/**
	 * Whether a check statement is run as a query or as an update (its update count).
	 */
	public enum StatementMode { select, update }

	private String id;
	private String statement;
	private String theme;
	private String depends;
	private String runat;
	private String result;
	private String type;
	private String condition;
	private String mode;

	/**
	 * Marks a check statement, which only runs for the statements that depend on it.
	 */
	private boolean dependent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatement() {
		return statement;
	}

	public void setStatement(String statement) {
		this.statement = statement;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDepends() {
		return depends;
	}

	public void setDepends(String depends) {
		this.depends = depends;
	}

	public String getRunat() {
		return runat;
	}

	public void setRunat(String runat) {
		this.runat = runat;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean isDependent() {
		return dependent;
	}

	public void setDependent(boolean dependent) {
		this.dependent = dependent;
	}

}
