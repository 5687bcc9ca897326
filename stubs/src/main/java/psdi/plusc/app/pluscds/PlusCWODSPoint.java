// Stand-in for a calibration point of a data sheet instrument (values only).
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

public class PlusCWODSPoint extends Mbo {
	public PlusCWODSPoint(MboSet ms) throws RemoteException {
		super(ms);
	}
}
