// Stand-in for the calibration points of a data sheet instrument (maxobject PLUSCWODSPOINT).
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class PlusCWODSPointSet extends MboSet {
	public PlusCWODSPointSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusCWODSPoint(ms);
	}
}
