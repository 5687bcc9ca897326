// Stand-in for the crew business objects' set AMCrewToolSet : a plain set of its table's records.
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class AMCrewToolSet extends MboSet implements AMCrewToolSetRemote {
	public AMCrewToolSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}

	// adds the tool to the crew (plain here: crew assignments are not built)
	public void createAMCrewTool(MboRemote tool, MboRemote crew, boolean replace) throws MXException, RemoteException {
		createAMCrewTool(tool, crew, replace, null);
	}

	public void createAMCrewTool(MboRemote tool, MboRemote crew, boolean replace, String reason) throws MXException, RemoteException {
	}

	// ends the tool's assignment to the crew; the set to save (this one here)
	public MboSetRemote removeToolAssignment(MboRemote tool, MboRemote crew, String reason) throws MXException, RemoteException {
		return this;
	}
}
