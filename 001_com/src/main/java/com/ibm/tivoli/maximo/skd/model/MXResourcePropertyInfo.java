package com.ibm.tivoli.maximo.skd.model;

/**
 * The display settings of a resource property.
 */
public class MXResourcePropertyInfo extends MXGanttPropertyInfo implements IMXResourcePropertyInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds nothing to MXGanttPropertyInfo beyond the resource-property type.
	 */
	public MXResourcePropertyInfo(String propertyName) {
		super(propertyName);
	}
}
