package com.ibm.tivoli.maximo.miniapps.scheduler.max;

/**
 * Something that answers named (scheduler) properties.
 */
public interface HasProperties {
	/**
	 * May answer null for a name it lacks; PropertyUtil then uses its default.
	 */
	Object getProperty(String name);
}
