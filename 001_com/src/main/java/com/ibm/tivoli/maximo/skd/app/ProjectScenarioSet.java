package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of project scenarios (PROJECTSCENARIO) and of their input records (LABORMODPARAM): a
 * record added under its owner takes the owner's key.
 */
public class ProjectScenarioSet extends MboSet {

	public ProjectScenarioSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		// The set's name picks the record class. Any name other than PROJECTSCENARIO gets a plain
		// record, which takes projectscenarioid from a PROJECTSCENARIO owner.
		if ("PROJECTSCENARIO".equalsIgnoreCase(getName())) {
			return new ProjectScenario(ms);
		}
		return new Mbo(ms) {
			@Override
			public void add() throws MXException, RemoteException {
				if (getOwner() != null && "PROJECTSCENARIO".equalsIgnoreCase(getOwner().getName())) {
					setValue("projectscenarioid", getOwner().getLong("projectscenarioid"), NOACCESSCHECK);
				}
			}
		};
	}
}
