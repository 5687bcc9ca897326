package psdi.dm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A deployment package definition. Extracting a package's data (serializing each configuration object of the
 * definition into staging records) is not built on this server: extractPkgData refuses.
 */
public class DMPackageDef extends Mbo implements DMPackageDefRemote {
	public DMPackageDef(MboSet ms) throws RemoteException {
		super(ms);
	}

	public void cantPerformOnLocked() throws MXException, RemoteException {
	}

	public void extractPkgData(MboRemote pkg) throws MXException, RemoteException {
		throw new MXApplicationException("dm", "extractnotsupported");
	}
}
