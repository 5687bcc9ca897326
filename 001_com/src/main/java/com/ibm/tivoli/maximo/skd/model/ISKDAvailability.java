package com.ibm.tivoli.maximo.skd.model;

/**
 * The availability of resources of some classifications.
 */
public interface ISKDAvailability {
}
