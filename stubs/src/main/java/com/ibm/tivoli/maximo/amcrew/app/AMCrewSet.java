// Stand-in for the crew business object's set: its records are AMCrew objects.
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class AMCrewSet extends MboSet {
	public AMCrewSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new AMCrew(ms);
	}
}
