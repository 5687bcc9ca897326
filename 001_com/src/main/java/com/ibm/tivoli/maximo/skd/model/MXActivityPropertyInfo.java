package com.ibm.tivoli.maximo.skd.model;

/**
 * The display settings of an activity property.
 */
public class MXActivityPropertyInfo extends MXGanttPropertyInfo implements IMXActivityPropertyInfo {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the name is fixed; every other setting starts at its default until set.
	 */
	public MXActivityPropertyInfo(String propertyName) {
		super(propertyName);
	}
}
