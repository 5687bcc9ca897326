package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Map;

/**
 * The availability of some items: the status of each, as the views colour them.
 */
public interface ISKDItemAvailability extends Serializable {
	/**
	 * The status codes held as values in getStatuses.
	 */
	int OK = 0;
	int ERROR = 1;
	int WARN = 2;
	int UNKNOWN = 3;

	/** The status of each item asked about, by item number. */
	Map<String, Integer> getStatuses();
}
