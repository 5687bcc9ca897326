package com.ibm.tivoli.maximo.skd.max.model;

import com.ibm.tivoli.maximo.skd.model.MXResource;

/** A resource of a large schedule (craft, crew type or rotating tool) kept as named properties; "id" and "name" are its id and name. */
public class Resource extends MXResource {
	private static final long serialVersionUID = 1L;

	/**
	 * The id and name stay empty until set through the "id" and "name" properties.
	 */
	public Resource() {
		super("", "");
	}

	/**
	 * "id" and "name" also set the resource's id and name, with null kept as null. Every property,
	 * those two included, is still stored as a property.
	 */
	public void setProperty(String name, Object value) {
		if ("id".equals(name)) {
			setID(value == null ? null : value.toString());
		} else if ("name".equals(name)) {
			setName(value == null ? null : value.toString());
		}
		super.setProperty(name, value);
	}
}
