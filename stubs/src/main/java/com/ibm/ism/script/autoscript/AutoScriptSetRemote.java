// Stand-in for the automation-script set interface: committing (reloading) the set's scripts.
package com.ibm.ism.script.autoscript;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface AutoScriptSetRemote extends MboSetRemote {
	void commit() throws MXException, RemoteException;
}
