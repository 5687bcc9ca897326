package com.ibm.tivoli.maximo.util.buckets;

import java.util.Calendar;

/** Values summed per week; a week begins on the given first day (a Calendar.DAY_OF_WEEK value, 2 = Monday). */
public class WeeklyShiftBucketDataSet extends AbstractShiftBucketDataSet {

	private final int firstDayOfWeek;

	public WeeklyShiftBucketDataSet(String name, int firstDayOfWeek) {
		super(name);
		this.firstDayOfWeek = firstDayOfWeek;
	}

	protected void toBucketStart(Calendar c) {
		// The +7 keeps the remainder non-negative. For Sunday (1) with Monday first (2): (1 - 2 +
		// 7) % 7 = 6 days back.
		int back = (c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
	}

	protected void toNextBucket(Calendar c) {
		c.add(Calendar.DAY_OF_MONTH, 7);
	}
}
