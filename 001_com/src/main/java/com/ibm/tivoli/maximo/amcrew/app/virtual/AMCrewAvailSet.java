package com.ibm.tivoli.maximo.amcrew.app.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;

/** The days of a crew's availability (object AMCREWAVAIL): records of class AMCrewAvail, kept in memory. */
public class AMCrewAvailSet extends NonPersistentMboSet {
	public AMCrewAvailSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Every row this set creates or adds is built as an AMCrewAvail on this set.
	 */
	protected Mbo getMboInstance(MboSet ms) throws RemoteException {
		return new AMCrewAvail(ms);
	}
}
