// Stand-in for the crew business objects' set AMCrewLaborSet : a plain set of its table's records.
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class AMCrewLaborSet extends MboSet implements AMCrewLaborSetRemote {
	public AMCrewLaborSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	// adds the labor to the crew (plain here: crew assignments are not built)
	public void createAMCrewLabor(MboRemote labor, MboRemote crew, boolean replace) throws MXException, RemoteException {
		createAMCrewLabor(labor, crew, replace, null);
	}

	public void createAMCrewLabor(MboRemote labor, MboRemote crew, boolean replace, String reason) throws MXException, RemoteException {
	}

	// ends the labor's assignment to the crew; the set to save (this one here)
	public MboSetRemote removeLaborAssignment(MboRemote labor, MboRemote crew, String reason) throws MXException, RemoteException {
		return this;
	}
}
