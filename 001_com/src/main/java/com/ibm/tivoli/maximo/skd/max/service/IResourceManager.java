/*
 * Defines how a large schedule gets its resources within a date range, one resource's
 * reservations, and a resource by id; CachedResourceManager wraps another implementation to
 * remember resources by id.
 */
package com.ibm.tivoli.maximo.skd.max.service;

import com.ibm.tivoli.maximo.skd.max.model.Schedule;
import com.ibm.tivoli.maximo.skd.model.IMXReservation;
import com.ibm.tivoli.maximo.skd.model.IMXResource;
import com.ibm.tivoli.maximo.util.Range;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Date;

import psdi.util.MXException;

/** Resources and reservations of a large schedule. */
public interface IResourceManager {
	Collection<IMXResource> getResources(Schedule schedule, Range<Date> range) throws RemoteException, MXException;

	Collection<IMXReservation> getReservations(Schedule schedule, IMXResource resource) throws RemoteException, MXException;

	IMXResource getResourceForId(String id);
}
