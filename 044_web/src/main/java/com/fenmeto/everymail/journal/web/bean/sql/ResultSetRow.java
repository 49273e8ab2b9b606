/*
 * One row of cells, appended in call order by addCell; the row index is a separate field that
 * addCell never sets.
 */
package com.fenmeto.everymail.journal.web.bean.sql;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

public class ResultSetRow implements Serializable {

	private static final long serialVersionUID = 780588995289612180L;

	private List<ResultSetCell> cells;
	private int rowIndex;

	public List<ResultSetCell> getCells() {
		return this.cells;
	}

	public void setCells(List<ResultSetCell> cells) {
		this.cells = cells;
	}

	public int getRowIndex() {
		return this.rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public synchronized void addCell(ResultSetCell cell) {
		if (this.cells == null) {
			this.cells = new Vector<ResultSetCell>();
		}
		this.cells.add(cell);
	}

	/**
	 * Returns 0 rather than failing when no cell has been added yet.
	 */
	public int getColumnCount() {
		return ( cells == null ? 0 : cells.size() );
	}
}
