// Stand-in for the calibration data sheet of a work order (maxobject PLUSCWODS): its work order and the key values its
// related sets share.
package psdi.plusc.app.pluscds;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class PlusCWODS extends Mbo implements PlusCWODSRemote {
	public PlusCWODS(MboSet ms) throws RemoteException {
		super(ms);
	}

	/** The work order above the data sheet, or null. */
	public MboRemote getMyWOOwner() {
		return getOwner();
	}

	public void save() throws MXException, RemoteException {
		super.save();
	}

	/** Sets the key on every record of the set. */
	public static void propagateKeyValueToRelatedMbos(MboSetRemote set, String keyName, String keyValue) throws MXException, RemoteException {
		if (set == null) {
			return;
		}
		for (int i = 0; set.getMbo(i) != null; i++) {
			set.getMbo(i).setValue(keyName, keyValue, 11L);
		}
	}

	/** The set's query already carries its owner's keys here: nothing to change. */
	public static void setKeyValueInRelatedMboSetQuery(MboSetRemote set) throws MXException, RemoteException {
	}
}
