/*
 * Each record this set creates is built by getMboInstance as a MaxIntObjectDetail that is bound to
 * this set.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The objects of object structures (maxobject MAXINTOBJDETAIL). */
public class MaxIntObjectDetailSet extends MboSet {
	public MaxIntObjectDetailSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * Factory hook of MboSet: passing ms ties the new detail to the set that owns it.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new MaxIntObjectDetail(ms);
	}
}
