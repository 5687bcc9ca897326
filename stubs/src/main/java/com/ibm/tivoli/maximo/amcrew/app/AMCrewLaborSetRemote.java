// Stand-in for the crew business objects' remote set interface AMCrewLaborSetRemote .
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface AMCrewLaborSetRemote extends MboSetRemote {
	void createAMCrewLabor(MboRemote labor, MboRemote crew, boolean replace) throws MXException, RemoteException;
}
