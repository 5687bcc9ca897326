package com.ibm.tivoli.maximo.skd.model.datagroup.pm;

import java.io.Serializable;
import java.util.Date;

/** One reforecast PM segment: its new start, whether the segment is to be regenerated, whether it got a new date. */
public class PMReforecastSegmentInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Date startDate;
	private final boolean regenerate;
	private final boolean newDateNotNull;

	/**
	 * All fields are fixed at construction. startDate may be null, and the Date passed in is kept,
	 * not copied.
	 */
	public PMReforecastSegmentInfo(Date startDate, boolean regenerate, boolean newDateNotNull) {
		this.startDate = startDate;
		this.regenerate = regenerate;
		this.newDateNotNull = newDateNotNull;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isRegenerate() {
		return regenerate;
	}

	public boolean isNewDateNotNull() {
		return newDateNotNull;
	}
}
