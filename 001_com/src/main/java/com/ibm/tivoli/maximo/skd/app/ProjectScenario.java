package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A scenario of a scheduler project (PROJECTSCENARIO: the optimization or roll settings the dialogs
 * edit). Added under a project, it belongs to that project and its scenario.
 */
public class ProjectScenario extends Mbo {

	public ProjectScenario(MboSet ms) throws RemoteException {
		super(ms);
	}

	@Override
	public void add() throws MXException, RemoteException {
		// The key, name and scenario name are copied only under an SKDPROJECT owner; otherwise the
		// caller sets them. NOACCESSCHECK lets them be set even when read-only.
		MboRemote project = getOwner();
		if (project != null && "SKDPROJECT".equalsIgnoreCase(project.getName())) {
			setValue("skdprojectid", project.getLong("skdprojectid"), NOACCESSCHECK);
			setValue("projectname", project.getString("name"), NOACCESSCHECK);
			setValue("scenarioname", project.getString("scenarioname"), NOACCESSCHECK);
		}
	}
}
