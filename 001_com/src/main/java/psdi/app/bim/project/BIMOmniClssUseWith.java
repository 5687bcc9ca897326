package psdi.app.bim.project;

import java.rmi.RemoteException;

import psdi.mbo.NonPersistentMbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/** A use-with entry of a classification import (a dialog row, not stored). */
public class BIMOmniClssUseWith extends NonPersistentMbo implements BIMOmniClssUseWithRemote {
	public BIMOmniClssUseWith(MboSet ms) throws RemoteException {
		super(ms);
	}

	public String getTranslatedUseWithClass() throws MXException, RemoteException {
		// Maps the value shown in the value list to its internal value, so synonyms resolve to one
		// name.
		return getTranslator().toInternalString("CLASSUSEWITH", getString("CLASSUSEWITH"), this);
	}
}
