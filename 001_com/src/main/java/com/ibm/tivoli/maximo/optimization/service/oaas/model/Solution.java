package com.ibm.tivoli.maximo.optimization.service.oaas.model;

import java.io.Serializable;

/**
 * A solution returned by the optimization service.
 */
public class Solution implements Serializable {
	/**
	 * Serialized form version; change it only when the stored fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	/** Prints a separator line to the console log. */
	public void displaySeparatorLine() {
		System.out.println("--------------------------------------------------");
	}
}
