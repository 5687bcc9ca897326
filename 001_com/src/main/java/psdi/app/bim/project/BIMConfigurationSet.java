/*
 * Set of configuration records whose getMboInstance returns plain Mbo objects, so each record has
 * only the base record behavior.
 */
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The BIM configurations (BIMCONFIGURATION). */
public class BIMConfigurationSet extends MboSet implements BIMConfigurationSetRemote {
	public BIMConfigurationSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms);
	}
}
