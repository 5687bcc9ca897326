/*
 * Wraps another resource manager and remembers each resource its getResources returns, keyed by
 * id, so later lookups by id are answered from memory before the wrapped manager is asked;
 * reservations always pass straight through.
 */
package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXReservation;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.util.Range;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psdi.util.MXException;

/** A resource manager that keeps the resources it has read by id. */
public class CachedResourceManager implements IResourceManager {
	private final IResourceManager manager;
	/**
	 * A later read with the same id replaces the earlier entry, and nothing here ever removes one.
	 */
	private final Map<String, IMXResource> resources = new HashMap<String, IMXResource>();

	public CachedResourceManager(IResourceManager manager) throws RemoteException {
		this.manager = manager;
	}

	public Collection<IMXResource> getResources(Schedule schedule, Range<Date> range) throws RemoteException, MXException {
		Collection<IMXResource> result = manager.getResources(schedule, range);
		for (IMXResource r : result) {
			resources.put(r.getID(), r);
		}
		return result;
	}

	public Collection<IMXReservation> getReservations(Schedule schedule, IMXResource resource) throws RemoteException, MXException {
		return manager.getReservations(schedule, resource);
	}

	public IMXResource getResourceForId(String id) {
		IMXResource r = resources.get(id);
		// On a miss the wrapped manager answers, and its result is not stored.
		return r != null ? r : manager.getResourceForId(id);
	}
}
