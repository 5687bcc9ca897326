// Stand-in for the server framework's set of a classification's use-with rows (CLASSUSEWITH): a row added under a
// classification takes its CLASSSTRUCTUREID.
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class ClassUseWithSet extends MboSet {
	public ClassUseWithSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new Mbo(ms) {
			public void add() throws MXException, RemoteException {
				MboRemote owner = getOwner();
				if (owner != null && "CLASSSTRUCTURE".equals(owner.getName()))
					setValue("CLASSSTRUCTUREID", owner.getString("CLASSSTRUCTUREID"), NOACCESSCHECK);
			}
		};
	}
}
