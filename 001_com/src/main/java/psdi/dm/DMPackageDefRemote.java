package psdi.dm;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/** Remote interface of a deployment package definition. */
public interface DMPackageDefRemote extends MboRemote {
	/**
	 * Declared here so callers can run the lock check through the remote interface.
	 */
	void cantPerformOnLocked() throws MXException, RemoteException;
}
