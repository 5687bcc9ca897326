package com.ibm.tivoli.maximo.util.buckets;

import com.ibm.tivoli.maximo.util.DateRangeWithValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * A resource's values summed into time buckets (days, weeks or months of shifts). A range counts in
 * the bucket its start falls in; a bucket spans its whole period (first to last millisecond) and its
 * key is the period's first day as yyyyMMdd, so keys sort in time.
 */
public abstract class AbstractShiftBucketDataSet implements IDataSet {

	/**
	 * A TreeMap on yyyyMMdd keys keeps the buckets in time order for getData.
	 */
	private final TreeMap<String, DateRangeWithValue> buckets = new TreeMap<String, DateRangeWithValue>();
	private String name;
	private String key;

	protected AbstractShiftBucketDataSet(String name) {
		this.name = name;
	}

	/** Moves the calendar (already at the start of the date's day) to the first day of its bucket. */
	protected abstract void toBucketStart(Calendar c);

	/** Moves the calendar from the bucket's first day to the first day of the next bucket. */
	protected abstract void toNextBucket(Calendar c);

	private Calendar bucketStart(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		toBucketStart(c);
		return c;
	}

	/** The key of the bucket the date falls in. */
	public String calculateKey(Date d) {
		// SimpleDateFormat is not thread-safe; making one per call shares none between threads.
		return new SimpleDateFormat("yyyyMMdd").format(bucketStart(d).getTime());
	}

	/** The bucket of the key (its span and summed value), or null when nothing fell in it. */
	public DateRangeWithValue get(String key) {
		return buckets.get(key);
	}

	public void addData(Date start, Date end, double value) {
		// Only start picks the bucket: a range crossing into the next bucket counts wholly in the
		// first, and end plays no part.
		String k = calculateKey(start);
		DateRangeWithValue bucket = buckets.get(k);
		if (bucket == null) {
			Calendar c = bucketStart(start);
			Date from = c.getTime();
			toNextBucket(c);
			// The span ends one millisecond before the next bucket starts, so a daily bucket runs
			// from 00:00:00.000 to 23:59:59.999.
			bucket = new DateRangeWithValue(from, new Date(c.getTimeInMillis() - 1), 0d);
			buckets.put(k, bucket);
		}
		bucket.setValue(bucket.getValue() + value);
	}

	public List<DateRangeWithValue> getData() {
		// A copy: changing the list leaves the buckets alone, but the ranges in it are the live
		// ones.
		return new ArrayList<DateRangeWithValue>(buckets.values());
	}

	public void clearData() {
		buckets.clear();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String toString() {
		return name + "[" + key + "]" + buckets;
	}
}
