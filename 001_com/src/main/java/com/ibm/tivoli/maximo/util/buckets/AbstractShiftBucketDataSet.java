package com.ibm.tivoli.maximo.util.buckets;

/** A resource's values summed into time buckets (days, weeks or months of shifts). */
public abstract class AbstractShiftBucketDataSet implements IDataSet {
}
