// Stand-in for the work order business object (values only).
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class WO extends Mbo {
	public WO(MboSet ms) throws RemoteException {
		super(ms);
	}
}
