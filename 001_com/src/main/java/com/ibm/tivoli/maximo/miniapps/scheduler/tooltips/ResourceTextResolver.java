package com.ibm.tivoli.maximo.miniapps.scheduler.tooltips;

import com.ibm.tivoli.maximo.skd.model.IMXGanttModel;
import com.ibm.tivoli.maximo.skd.model.IMXResource;

import psdi.security.UserInfo;

/** A resource's values for a tool tip: "name", "id" and its properties by name (also as "resource.NAME"). */
public class ResourceTextResolver extends GenericTextResolver {
	private final IMXResource resource;

	public ResourceTextResolver(IMXResource resource, IMXGanttModel model, UserInfo userInfo) {
		super(model, userInfo);
		this.resource = resource;
	}

	@Override
	protected Object lookup(String name) {
		if (resource == null) {
			return null;
		}
		// "resource.name" and "name" give the same value. Only one "resource." prefix is removed.
		String n = name.startsWith("resource.") ? name.substring(9) : name;
		if ("name".equals(n)) {
			return resource.getName();
		}
		if ("id".equals(n)) {
			return resource.getID();
		}
		return property(resource, n);
	}
}
