/*
 * Attaches a double value, 0 by default, to a DateRange. setRange replaces both bounds and the
 * value in a single call.
 */
package com.ibm.tivoli.maximo.util;

import java.util.Date;

public class DateRangeWithValue extends DateRange 
{
	double value = 0d;
	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public DateRangeWithValue(Date start, Date end) {
		super(start, end);
	}

	public DateRangeWithValue(Date start, Date end, double value) {
		super(start, end);
		this.value = value;
	}

	public DateRangeWithValue() {
		super(null, null);
	}

	public void setRange(Date start, Date end, double value) {
		setStart(start);
		setEnd(end);
		setValue(value);
	}

}
