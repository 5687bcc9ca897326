package com.ibm.tivoli.maximo.util.buckets;

import java.util.Calendar;

/** Values summed per day (the day a shift starts in). */
public class DailyShiftBucketDataSet extends AbstractShiftBucketDataSet {

	public DailyShiftBucketDataSet(String name) {
		super(name);
	}

	/**
	 * Midnight of a day is already its bucket start, so nothing moves.
	 */
	protected void toBucketStart(Calendar c) {
	}

	protected void toNextBucket(Calendar c) {
		c.add(Calendar.DAY_OF_MONTH, 1);
	}
}
