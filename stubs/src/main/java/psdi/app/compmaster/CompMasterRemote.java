// Stand-in for the company master business object's interface (COMPMASTER).
package psdi.app.compmaster;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public interface CompMasterRemote extends MboRemote {
	/** The companies made from this master for the organizations selected in the set. */
	MboSetRemote createCompaniesForOrgs(MboSetRemote orgSet) throws MXException, RemoteException;
}
