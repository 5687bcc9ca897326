// Stand-in for the BIM project business object (BIMPROJECT): a plain record of its set.
package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class BIMProject extends Mbo implements BIMProjectRemote {
	public BIMProject(MboSet ms) throws RemoteException {
		super(ms);
	}
}
