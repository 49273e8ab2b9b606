package com.fenmeto.everymail.journal.web.bean.sql;

import java.io.Serializable;

/**
 * One cell of a raw query result: the column it belongs to and its value.
 */
public class ResultSetCell implements Serializable {

	private static final long serialVersionUID = -2306786425391797224L;

	private String columnName;
	private int columnIndex;
	private Object value;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
