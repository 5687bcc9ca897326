/*
 * Holds one resource's available-hours data: daily, weekly and monthly shift buckets, a list of
 * data sets, and a display code choosing which bucket getSelectedDataSet returns.
 */
package com.ibm.tivoli.maximo.skd.resources;

import com.ibm.tivoli.maximo.util.buckets.AbstractShiftBucketDataSet;
import com.ibm.tivoli.maximo.util.buckets.IDataSet;

import java.util.List;

public class ListAvailDataSets {

	public String resourceDisplay;
	public AbstractShiftBucketDataSet monthlyShiftBucket;
	public AbstractShiftBucketDataSet dailyShiftBucket;
	public AbstractShiftBucketDataSet weeklyShiftBucket;
	public List<IDataSet> shiftBuckets;

	public ListAvailDataSets(String resourceDisplay) {
		this.resourceDisplay = resourceDisplay;
	}

	public boolean isBucketDataSet() {
		return "2".equals(resourceDisplay) || "3".equals(resourceDisplay)
				|| "4".equals(resourceDisplay);
	}
	
	public AbstractShiftBucketDataSet getSelectedDataSet() {
		// A null code is replaced by "2" and kept, so isBucketDataSet then returns true; codes
		// other than "3" or "4" give the daily bucket.
		if (resourceDisplay == null) {
			resourceDisplay = "2";
		
		}
		switch (resourceDisplay) {
		
			case "4":
			return monthlyShiftBucket;
			
			case "3":
			return weeklyShiftBucket;
			
			case "2":			
			default:
			return dailyShiftBucket;
		}
	}
}
