// Stand-in for the service-address business objects' interface : a record that has a service address.
package com.ibm.tivoli.maximo.srvad.app.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public interface AddressableMbo extends MboRemote {
	MboRemote getServiceAddress() throws MXException, RemoteException;
}
