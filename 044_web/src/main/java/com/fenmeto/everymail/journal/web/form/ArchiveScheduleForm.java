/*
 * Carries three parallel schedule groups between the request and the code that reads them: peak,
 * off-peak, and a third group suffixed WE. Each group has an id, a day list, start and end values,
 * a bit rate and a load figure. Only the two off-peak groups have an enabled flag. There is no
 * validate or reset override, so BaseForm.validate runs only the declarative rules, and nothing
 * clears the enabled flags before population, unlike AutoBackupForm.
 */
package com.fenmeto.everymail.journal.web.form;

public class ArchiveScheduleForm extends BaseForm {
	private static final long serialVersionUID = -3619932649168136410L;

	private String peakId;
	/**
	 * The day arrays are stored and returned as the same reference with no copy, so a caller that
	 * edits a returned array changes the form's state.
	 */
	private int[] peakDays;
	/**
	 * Start and end are plain ints with no check here that start comes before end or that either
	 * lies in any range.
	 */
	private int peakStart;
	private int peakEnd;
	/**
	 * Bit rates are long while every other numeric field is int.
	 */
	private long peakBitRate;
	/**
	 * The peak group has a load value but no enabled flag.
	 */
	private int peakLoad;

	private String offPeakId;
	private int[] offPeakDays;
	private int offPeakStart;
	private int offPeakEnd;
	private long offPeakBitRate;
	/**
	 * Paired with the off-peak fields above; a request that omits it leaves whatever value the
	 * form already held.
	 */
	private boolean offPeakEnabled;
	private int offPeakLoad;
	
	/**
	 * The WE group mirrors the off-peak group field for field, with its own id and enabled flag.
	 */
	private String offPeakWEId;
	private int[] offPeakWEDays;
	private int offPeakWEStart;
	private int offPeakWEEnd;
	private long offPeakWEBitRate;
	private boolean offPeakWEEnabled;
	private int offPeakWELoad;

	public long getOffPeakBitRate() {
		return offPeakBitRate;
	}

	public void setOffPeakBitRate(long offPeakBitRate) {
		this.offPeakBitRate = offPeakBitRate;
	}

	public int[] getOffPeakDays() {
		return offPeakDays;
	}

	public void setOffPeakDays(int[] offPeakDays) {
		this.offPeakDays = offPeakDays;
	}

	public boolean isOffPeakEnabled() {
		return offPeakEnabled;
	}

	public void setOffPeakEnabled(boolean offPeakEnabled) {
		this.offPeakEnabled = offPeakEnabled;
	}

	public int getOffPeakEnd() {
		return offPeakEnd;
	}

	public void setOffPeakEnd(int offPeakEnd) {
		this.offPeakEnd = offPeakEnd;
	}

	public String getOffPeakId() {
		return offPeakId;
	}

	public void setOffPeakId(String offPeakId) {
		this.offPeakId = offPeakId;
	}

	public int getOffPeakStart() {
		return offPeakStart;
	}

	public void setOffPeakStart(int offPeakStart) {
		this.offPeakStart = offPeakStart;
	}
	
	public long getOffPeakWEBitRate() {
		return offPeakWEBitRate;
	}

	public void setOffPeakWEBitRate(long offPeakWEBitRate) {
		this.offPeakWEBitRate = offPeakWEBitRate;
	}

	public int[] getOffPeakWEDays() {
		return offPeakWEDays;
	}

	public void setOffPeakWEDays(int[] offPeakWEDays) {
		this.offPeakWEDays = offPeakWEDays;
	}

	public boolean isOffPeakWEEnabled() {
		return offPeakWEEnabled;
	}

	public void setOffPeakWEEnabled(boolean offPeakWEEnabled) {
		this.offPeakWEEnabled = offPeakWEEnabled;
	}

	public int getOffPeakWEEnd() {
		return offPeakWEEnd;
	}

	public void setOffPeakWEEnd(int offPeakWEEnd) {
		this.offPeakWEEnd = offPeakWEEnd;
	}

	public String getOffPeakWEId() {
		return offPeakWEId;
	}

	public void setOffPeakWEId(String offPeakWEId) {
		this.offPeakWEId = offPeakWEId;
	}

	public int getOffPeakWEStart() {
		return offPeakWEStart;
	}

	public void setOffPeakWEStart(int offPeakWEStart) {
		this.offPeakWEStart = offPeakWEStart;
	}

	public long getPeakBitRate() {
		return peakBitRate;
	}

	public void setPeakBitRate(long peakBitRate) {
		this.peakBitRate = peakBitRate;
	}

	public int[] getPeakDays() {
		return peakDays;
	}

	public void setPeakDays(int[] peakDays) {
		this.peakDays = peakDays;
	}

	public int getPeakEnd() {
		return peakEnd;
	}

	public void setPeakEnd(int peakEnd) {
		this.peakEnd = peakEnd;
	}

	public String getPeakId() {
		return peakId;
	}

	public void setPeakId(String peakId) {
		this.peakId = peakId;
	}

	public int getPeakStart() {
		return peakStart;
	}

	public void setPeakStart(int peakStart) {
		this.peakStart = peakStart;
	}

	public int getOffPeakLoad() {
		return offPeakLoad;
	}

	public void setOffPeakLoad(int offPeakLoad) {
		this.offPeakLoad = offPeakLoad;
	}

	public int getOffPeakWELoad() {
		return offPeakWELoad;
	}

	public void setOffPeakWELoad(int offPeakWELoad) {
		this.offPeakWELoad = offPeakWELoad;
	}

	public int getPeakLoad() {
		return peakLoad;
	}

	/**
	 * Like every field in this class, load values are stored unchecked; any limits must come from
	 * the validator rules that BaseForm.validate applies.
	 */
	public void setPeakLoad(int peakLoad) {
		this.peakLoad = peakLoad;
	}

	

}
