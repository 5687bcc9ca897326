package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * The request of a capacity planning gap model.
 */
public class SKDCapacityPlanningGapRequestParams implements Serializable {
	/**
	 * Carries no fields; only its type tells the request apart.
	 */
	private static final long serialVersionUID = 1L;
}
