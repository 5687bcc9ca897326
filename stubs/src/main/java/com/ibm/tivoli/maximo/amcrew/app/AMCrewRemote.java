// Stand-in for the crew business object's remote interface: the availability record of a day.
package com.ibm.tivoli.maximo.amcrew.app;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface AMCrewRemote extends MboRemote {
	MboRemote getAvailableMbo(Date workDate) throws MXException, RemoteException;
}
