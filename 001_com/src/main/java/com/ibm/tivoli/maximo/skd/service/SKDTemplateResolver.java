package com.ibm.tivoli.maximo.skd.service;

/**
 * Resolves the names a scheduler template refers to.
 */
public interface SKDTemplateResolver {
	/**
	 * What an unknown name yields is left to the implementation.
	 */
	String resolve(String name);
}
