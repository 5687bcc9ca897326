/*
 * Set class whose getMboInstance builds each member as a PlusCWODSInstr tied to this set.
 */
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** The instruments of work order data sheets (maxobject PLUSCWODSINSTR). */
public class PlusCWODSInstrSet extends MboSet {
	public PlusCWODSInstrSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * The ms passed in becomes the owner of the new instrument record.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new PlusCWODSInstr(ms);
	}
}
