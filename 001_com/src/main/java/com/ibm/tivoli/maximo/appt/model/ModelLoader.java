package com.ibm.tivoli.maximo.appt.model;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;

import psdi.util.MXException;

/** Reads the appointments of an appointment book from where they are kept. */
public interface ModelLoader {
	/** Fills the given appointment from its source; params[0] is the appointment's id. */
	void loadAll(ApptStatusModel model, String[] params) throws MXException, RemoteException;

	/** The appointments that overlap the window from start to end. */
	Iterator<ApptStatusModel> loadWithin(Date start, Date end) throws MXException, RemoteException;
}
