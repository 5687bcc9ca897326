package com.ibm.tivoli.maximo.util.buckets;

/** A series of values of a resource over time (availability or load), as the resource views chart it. */
public interface IDataSet {
}
