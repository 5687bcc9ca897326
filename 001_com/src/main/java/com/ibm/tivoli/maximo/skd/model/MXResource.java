package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.model.general.IlvGeneralResource;

import java.io.Serializable;

/**
 * A scheduler resource with the properties of its record.
 */
public class MXResource extends IlvGeneralResource implements IMXResource, Serializable {
	private static final long serialVersionUID = 1L;

	public MXResource(String id, String name) {
		super(id, name);
	}
}
