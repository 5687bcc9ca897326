// Stand-in for the crew business objects' remote set interface AMCrewToolSetRemote .
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface AMCrewToolSetRemote extends MboSetRemote {
	void createAMCrewTool(MboRemote tool, MboRemote crew, boolean replace) throws MXException, RemoteException;
}
