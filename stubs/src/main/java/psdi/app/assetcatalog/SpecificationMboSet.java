// Stand-in for the asset-catalog specification set: base of the specification sets searched by attribute values.
package psdi.app.assetcatalog;

import java.rmi.RemoteException;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;

public abstract class SpecificationMboSet extends MboSet {
	/** The database's upper-case function, put in front of ALN value tests. */
	protected String dbUpper = "UPPER";

	private MboSetRemote attributesSearchMboSet;

	public SpecificationMboSet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/** The set whose records are searched by these specification values (null when none was given). */
	public MboSetRemote getAttributesSearchMboSet() {
		return attributesSearchMboSet;
	}

	public void setAttributesSearchMboSet(MboSetRemote set) {
		attributesSearchMboSet = set;
	}
}
