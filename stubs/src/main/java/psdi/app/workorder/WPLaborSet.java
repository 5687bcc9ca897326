// Stand-in for the work-plan labor set (object WPLABOR): records of class WPLabor.
package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

public class WPLaborSet extends MboSet {
	public WPLaborSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException {
		return new WPLabor(ms);
	}
}
