package com.fenmeto.everymail.journal.web.bean;

import java.io.Serializable;

/**
 * One day of a transfer schedule for the schedule page: the day number and the rate id of each
 * hour, comma separated.
 */
public class TransferScheduleBean implements Serializable {
	private static final long serialVersionUID = -6183012847021779341L;

	private int day;
	private String rates;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getRates() {
		return rates;
	}

	public void setRates(String rates) {
		this.rates = rates;
	}
}
