package com.ibm.tivoli.maximo.amcrew.app.virtual;

import java.rmi.RemoteException;
import java.util.GregorianCalendar;

import psdi.mbo.MboRemote;
import psdi.mbo.NonPersistentMboRemote;
import psdi.util.MXException;

/**
 * A day of a crew's availability as the availability dialog shows and edits it.
 */
public interface AMCrewAvailRemote extends NonPersistentMboRemote {
	/**
	 * Remote interface of these rows, so each call can fail with RemoteException as well as
	 * MXException.
	 */
	void setAvailPeriodMbo(MboRemote m) throws MXException, RemoteException;

	MboRemote getAvailPeriodMbo() throws MXException, RemoteException;

	void setupFields(GregorianCalendar startCal, MboRemote crew) throws MXException, RemoteException;

	boolean modifiedAvailability() throws MXException, RemoteException;

	void saveModifiedAvailability() throws MXException, RemoteException;
}
