package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/** The use-with entries of a classification import (BIMOMNICLSSUSEWITH, in memory only). */
public class BIMOmniClssUseWithSet extends NonPersistentMboSet {
	public BIMOmniClssUseWithSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		// Rows live only in memory and are lost when the dialog's set is discarded.
		return new BIMOmniClssUseWith(ms);
	}
}
