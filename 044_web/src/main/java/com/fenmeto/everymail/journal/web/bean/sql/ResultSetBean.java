/*
 * Holds query results as a list of rows that addCell grows on demand, padding with empty rows so a
 * cell can be placed at any row index.
 */
package com.fenmeto.everymail.journal.web.bean.sql;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ResultSetBean implements Serializable {

	private static final long serialVersionUID = 4345321821743586276L;
	
	private List<ResultSetRow> rows;

	public List<ResultSetRow> getRows() {
		return this.rows;
	}

	public void setRows(List<ResultSetRow> rows) {
		this.rows = rows;
	}
	
	/**
	 * Synchronized so two callers cannot both create the list or pad it at once; e.g. rowIndex 2
	 * on an empty bean adds three rows and puts the cell in the third.
	 */
	public synchronized void addCell(int rowIndex, ResultSetCell cell){
		
		if ( this.rows  == null ){
			this.rows = new LinkedList<ResultSetRow>();
		}
		
		while ( this.rows.size() < ( rowIndex + 1 ) ){
			this.rows.add( new ResultSetRow() );
		}
		
		ResultSetRow row = this.rows.get( rowIndex );
		if ( row != null ){
			row.addCell( cell );
		}
	}
}
