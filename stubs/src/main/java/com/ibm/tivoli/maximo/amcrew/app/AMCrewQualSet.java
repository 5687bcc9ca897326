// Stand-in for the crew business objects' set AMCrewQualSet : a plain set of its table's records.
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class AMCrewQualSet extends MboSet {
	public AMCrewQualSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	// the crew's qualifications: whether each is met is kept with the records (plain here)
	public void updateQualStatus() throws MXException, RemoteException {
	}
}
