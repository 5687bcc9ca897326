/*
 * Set class for object structure records, where getMboInstance builds every member as a
 * MaxIntObject tied to this set.
 */
package psdi.iface.app.intobject;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The object structures (maxobject MAXINTOBJECT). */
public class MaxIntObjectSet extends MboSet {
	public MaxIntObjectSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * ms becomes the owner of the new record.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new MaxIntObject(ms);
	}
}
