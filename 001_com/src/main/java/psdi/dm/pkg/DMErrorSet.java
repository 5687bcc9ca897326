package psdi.dm.pkg;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/** The deployment error records of a package. */
public interface DMErrorSet extends MboSetRemote {
	/**
	 * Answers the package's latest deployment error record.
	 */
	MboRemote getLatestError() throws MXException, RemoteException;
}
