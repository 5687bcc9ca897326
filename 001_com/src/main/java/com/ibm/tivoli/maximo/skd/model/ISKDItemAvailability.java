package com.ibm.tivoli.maximo.skd.model;

/**
 * The availability of some items.
 */
public interface ISKDItemAvailability {
}
