/*
 * Sums each value into the calendar month its range starts in.
 */
package com.ibm.tivoli.maximo.util.buckets;

import java.util.Calendar;

/** Values summed per calendar month. */
public class MonthlyShiftBucketDataSet extends AbstractShiftBucketDataSet {

	public MonthlyShiftBucketDataSet(String name) {
		super(name);
	}

	/**
	 * Rewinds to the 1st, so a start on the 17th keys its bucket by that month's 1st day.
	 */
	protected void toBucketStart(Calendar c) {
		c.set(Calendar.DAY_OF_MONTH, 1);
	}

	/**
	 * From the 1st, one month on gives the next bucket's first day.
	 */
	protected void toNextBucket(Calendar c) {
		c.add(Calendar.MONTH, 1);
	}
}
