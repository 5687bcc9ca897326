// Stand-in for the purchase order line set (maxobject POLINE): its records are POLine.
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class POLineSet extends psdi.mbo.MboSet {
	public POLineSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new POLine(ms);
	}
}
