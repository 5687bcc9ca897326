// Stand-in for the location system business object (LOCSYSTEM): a plain record.
package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class LocSystem extends Mbo implements LocSystemRemote {
	public LocSystem(MboSet ms) throws RemoteException {
		super(ms);
	}
}
