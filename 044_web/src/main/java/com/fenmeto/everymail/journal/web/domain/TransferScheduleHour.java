package com.fenmeto.everymail.journal.web.domain;

import com.fenmeto.everymail.journal.domain.DomainObject;

/**
 * One hour of a TransferScheduleDay and the transfer rate that applies in it.
 */
public class TransferScheduleHour extends DomainObject {

	private static final long serialVersionUID = -5307125460791916082L;

	/**
	 * The hour of the day, 0 to 23.
	 */
	private int hour;
	private TransferScheduleDay day;
	private TransferRate rate;

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setDay(TransferScheduleDay day) {
		this.day = day;
	}

	public TransferRate getRate() {
		return rate;
	}

	public void setRate(TransferRate rate) {
		this.rate = rate;
	}

}
